// Stand-in for the ffmpeg library's binary check handler (not its code).
package com.github.hiteshsondhi88.libffmpeg;

public interface k {
    /** The binary can't be run. */
    void c();

    /** The binary is there. */
    void d();
}
