/*
 * Reads only the ID3v2 tag bytes from the start of an audio file and hands them to mp3agic. parse
 * must come first, and it sizes the read from the ten-byte header, so the audio body itself is
 * never loaded. getFrameText decodes the first frame with a given id, can reinterpret Latin-1
 * bytes in a charset chosen by the caller, and cuts the text at the first NUL.
 */
package com.tencent.mtt.filereader.music;

import com.mpatric.mp3agic.AbstractID3v2Tag;
import com.mpatric.mp3agic.BufferTools;
import com.mpatric.mp3agic.EncodedText;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.ID3v2FrameSet;
import com.mpatric.mp3agic.ID3v2TagFactory;
import com.mpatric.mp3agic.ID3v2TextFrameData;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * The ID3v2 tag (v2.3, v2.4) at the head of an audio file, read by mp3agic: text frames and the
 * attached picture. Until parse succeeds every getter is empty.
 */
public class Id3Tag
{
  private final String path;
  private AbstractID3v2Tag tag = null;

  public Id3Tag(String path)
  {
    this.path = path;
  }

  /** Throws when the file has no ID3v2 tag or the tag can't be read. */
  public void parse() throws Exception
  {
    RandomAccessFile file = new RandomAccessFile(this.path, "r");
    try
    {
      // The ten-byte header holds the identifier, the version, the flags at byte 5 and a 28-bit
      // synchsafe size at bytes 6 to 9.
      byte[] header = new byte[10];
      file.readFully(header);
      ID3v2TagFactory.sanityCheckTag(header);
      // The header gives the size after itself as a synchsafe integer; a footer adds 10 bytes.
      int length = 10 + BufferTools.unpackSynchsafeInteger(header[6], header[7], header[8], header[9]);
      // Each size byte carries 7 bits; for example, size bytes 00 00 02 01 unpack to 2*128+1 =
      // 257, so length is 267 before any footer.
      if ((header[5] & 0x10) != 0) {
        length += 10;
      }
      byte[] bytes = new byte[length];
      // Rewinds so the bytes passed to createTag begin with the header, which the factory parses
      // again.
      file.seek(0);
      file.readFully(bytes);
      this.tag = ID3v2TagFactory.createTag(bytes);
    }
    finally
    {
      // Runs even when readFully hits end of file on a short file or the sanity check throws, so
      // the file handle is always released.
      file.close();
    }
  }

  /**
   * The first value of a text frame such as TIT2, TPE1 or TALB, or "" when absent. A frame marked
   * Latin-1 whose bytes are valid in charset is read in charset (tags often keep other text there).
   */
  public String getFrameText(String frameId, String charset)
  {
    ID3v2FrameSet frames = (this.tag == null) ? null : this.tag.getFrameSets().get(frameId);
    if ((frames == null) || (frames.getFrames().isEmpty())) {
      return "";
    }
    try
    {
      boolean unsync = (this.tag instanceof ID3v24Tag) && (this.tag.hasUnsynchronisation());
      EncodedText text = new ID3v2TextFrameData(unsync, frames.getFrames().get(0).getData()).getText();
      String value = null;
      if ((text.getTextEncoding() == EncodedText.TEXT_ENCODING_ISO_8859_1) && (charset != null)) {
        try
        {
          // A decoder from newDecoder reports malformed bytes by throwing, and so does an unknown
          // charset name; either way value stays null and the frame's own decoding is used.
          value = Charset.forName(charset).newDecoder().decode(ByteBuffer.wrap(text.toBytes())).toString();
        }
        catch (Exception e) {}
      }
      if (value == null) {
        value = text.toString();
      }
      // A frame can hold several values separated by NUL; for example, "A\0B" returns "A".
      int end = value.indexOf('\0');
      return (end >= 0) ? value.substring(0, end) : value;
    }
    catch (Exception e)
    {
      // Any failure while decoding the frame gives "" as well, the same as an absent frame.
      return "";
    }
  }

  /** The attached picture's image bytes (APIC), or null. */
  public byte[] getPictureData()
  {
    return (this.tag == null) ? null : this.tag.getAlbumImage();
  }
}
