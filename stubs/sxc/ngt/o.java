// Stand-in for the stream that wraps the program's resources: hands the bytes on unchanged, decodes nothing.
package sxc.ngt;

import java.io.FilterInputStream;
import java.io.InputStream;

public class o extends FilterInputStream {
    public o(InputStream in) {
        super(in);
    }
}
