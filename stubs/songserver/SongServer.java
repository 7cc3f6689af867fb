// Stand-in for the song server that OnlineSongActivity reads: serves the audio files of a folder over HTTP on
// this machine's loopback address. GET / lists their names, one a line; GET /<name> sends that file.
// Start: java stubs/songserver/SongServer.java <folder> [port, 8089 by default, as the app's song_server setting]
package songserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class SongServer {
    public static HttpServer start(File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String name = new File(exchange.getRequestURI().getPath()).getName();
            File song = new File(folder, name);
            byte[] body;
            if (name.isEmpty()) {
                String[] names = folder.list((dir, file) -> new File(dir, file).isFile());
                Arrays.sort(names);
                body = String.join("\n", names).getBytes(StandardCharsets.UTF_8);
            } else if (song.isFile()) {
                body = Files.readAllBytes(song.toPath());
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8089);
    }
}
