#!/usr/bin/env python3
# Stand-in for the maker's update server (not to be had here).
# Usage: update_server.py VERSION_FILE [PORT]   (PORT 0 or none: a free port)
# Serves VERSION_FILE, on 127.0.0.1, for any GET of a path ending in version.json, also when the
# request comes as a proxy request ("GET http://updates.example/version.json"), so a JVM run with
# -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT reaches it at http://updates.example/version.json.
# The first line printed names the port.
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        path = self.path.split("?", 1)[0]
        if not path.endswith("version.json"):
            self.send_error(404)
            return
        with open(sys.argv[1], "rb") as f:
            body = f.read()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, fmt, *args):
        sys.stderr.write("update server: " + (fmt % args) + "\n")


if __name__ == "__main__":
    if len(sys.argv) < 2:
        sys.exit("usage: update_server.py VERSION_FILE [PORT]")
    server = HTTPServer(("127.0.0.1", int(sys.argv[2]) if len(sys.argv) > 2 else 0), Handler)
    print("Serving %s on port %d" % (sys.argv[1], server.server_port), flush=True)
    server.serve_forever()
