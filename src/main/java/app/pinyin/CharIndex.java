/*
 * Maps each key character in the host's index bytes to the characters listed after it. The
 * constructor scans every record once and stores where its list starts. lookup later rereads the
 * host bytes from that position, so getIndexData must keep returning the same contents.
 */
package app.pinyin;

import java.util.Vector;

public final class CharIndex {
    /**
     * Two levels, keyed by the high and low byte of the key char. A second-level array exists only
     * for high bytes that occur. An entry of 0 means no record, and stored offsets are always at
     * least 4, so 0 cannot collide with a real offset.
     */
    private int[][] index;

    private InputConnectionHost source;

    public CharIndex(InputConnectionHost connectionHost) {
        this.source = connectionHost;
        byte[] bs = this.source.getIndexData();

        // Records are little-endian UTF-16: a key char followed by its chars, ended by CR LF
        this.index = new int[256][];
        // The first two bytes are skipped before the first record is read.
        int offset = 2;

        while (offset < bs.length) {
            int key;

            if (bs[offset + 1] < 0) {
                key = 256 + bs[offset + 1];
            } else {
                key = bs[offset + 1];
            }

            int mid;

            if (bs[offset] < 0) {
                mid = 256 + bs[offset];
            } else {
                mid = bs[offset];
            }

            if (this.index[key] == null) {
                this.index[key] = new int[256];
            }

            // Stores the position just past the key char, which is where its list begins.
            this.index[key][mid] = offset + 2;

            while (true) {
                offset += 2;

                if (bs[offset] != 13 || bs[offset + 1] != 10) {
                    // Also accepts CR and LF stored as two-byte little-endian units (13, 0, 10,
                    // 0). In that case it steps past the extra pair before the common skip below.
                    if (bs[offset] == 13 && bs[offset + 2] == 10) {
                        offset += 2;
                        break;
                    }
                } else {
                    break;
                }
            }

            offset += 2;
        }

    }

    public final Vector lookup(char radical) {
        Vector result = new Vector();
        byte[] data = source.getIndexData();

        // An absent high byte or a zero offset gives an empty vector. Otherwise characters are
        // read, each as a one-character string, until a terminator of either form the constructor
        // recognises.
        if (index[radical / 256] != null) {
            int offset = index[radical / 256][radical % 256];

            if (offset != 0) {
                do {
                    char entry =
                            (char) (((data[offset + 1] & 0xff) << 8) + (data[offset] & 0xff));
                    result.addElement(String.valueOf(entry));
                    offset += 2;
                } while (((data[offset] != 13) || (data[offset + 1] != 10))
                        && ((data[offset] != 13) || (data[offset + 2] != 10)));
            }
        }
        return result;
    }
}
