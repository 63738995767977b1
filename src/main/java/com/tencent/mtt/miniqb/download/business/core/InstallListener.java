/*
 * Declares a public interface with no methods, so implementing it requires nothing.
 */
package com.tencent.mtt.miniqb.download.business.core;

public interface InstallListener {
}
