/*
 * A lazily created singleton that reports whether the package com.tencent.mtt is installed, by
 * asking the PackageManager of the application context for that package's info. Every
 * isQbInstalled call queries afresh, and the outcome is also written into fields. Any failure of
 * the lookup counts as not installed.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.mtt.miniqb.base.AppCore;
import com.tencent.mtt.miniqb.basemodule.log.LogUtil;

public class QBInstallChecker
{
        /**
         * Created on first use by getInstance and then reused for the life of the process.
         */
        private static QBInstallChecker instance = null;
        private boolean qbInstalled = false;
        private boolean checked = false;
        protected final Context appContext;

        protected QBInstallChecker()
        {
                this.appContext = (AppCore.getInstance().getAppContext());
        }

        /**
         * When an instance exists it is returned without locking. Otherwise the check is repeated
         * under the class lock, so concurrent first callers create only one instance.
         */
        public static QBInstallChecker getInstance()
        {
                if (instance != null)
                {
                        return instance;
                }
                else
                {
                        synchronized (QBInstallChecker.class)
                        {
                                if (instance == null)
                                {
                                        instance = new QBInstallChecker();
                                }
                                else
                                {
                                        return instance;
                                }

                                return instance;
                        }
                }
        }

        /**
         * Synchronized on the instance, so concurrent checks run one at a time. The result of the
         * lookup is logged and returned.
         */
        public synchronized boolean isQbInstalled()
        {
                boolean isInstalled = isPackageInstalled("com.tencent.mtt");
                LogUtil.log("QBUpGradeManager", "QB isInstalled: " + isInstalled
                        + ",isQb=" + true);
                return isInstalled
                        && true;
        }

        /**
         * getPackageInfo with flags 0 throws NameNotFoundException when the package is absent,
         * which yields false. Any other exception also yields false but leaves checked unchanged.
         */
        private boolean isPackageInstalled(String packageName)
        {
                PackageInfo packageInfo = null;

                try
                {
                        packageInfo = appContext.getPackageManager()
                                .getPackageInfo(packageName, 0);
                        checked = true;
                }
                catch (PackageManager.NameNotFoundException e)
                {
                        checked = true;
                        e.printStackTrace();
                        packageInfo = null;
                }
                catch (Exception e)
                {
                        packageInfo = null;
                }

                if (packageInfo == null)
                {
                        qbInstalled = false;
                        return false;
                }
                else
                {
                        qbInstalled = true;
                        return true;
                }
        }
}
