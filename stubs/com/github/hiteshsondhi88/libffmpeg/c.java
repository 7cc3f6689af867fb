// Stand-in for libffmpeg's response handler with empty bodies, under its shrunk name.
package com.github.hiteshsondhi88.libffmpeg;

public class c implements f {
    public void a() {
    }

    public void a(String line) {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }
}
