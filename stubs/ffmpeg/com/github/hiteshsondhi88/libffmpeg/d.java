// Stand-in for the ffmpeg library's execute handler (not its code), called on the main looper.
package com.github.hiteshsondhi88.libffmpeg;

public abstract class d {
    /** Started. */
    public abstract void a();

    /** Finished, after success or failure. */
    public abstract void b();

    /** Success, with ffmpeg's output. */
    public abstract void a(String message);

    /** Progress: one line of ffmpeg's output. */
    public abstract void b(String message);

    /** Failure, with ffmpeg's output. */
    public abstract void c(String message);
}
