// Stand-in for the ffmpeg library's exception (not its code): a command is still running.
package com.github.hiteshsondhi88.libffmpeg.a;

public class a_2 extends Exception {
    public a_2(String message) {
        super(message);
    }
}
