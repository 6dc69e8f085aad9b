#!/usr/bin/env python3
"""Stand-in for the tracking server and the visit API, which can't be reached from here.

Listens on 127.0.0.1 only:
- TCP (port 9016): reads the app's packets. It answers the line P444 to the auth packet that
  carries an IMEI (15 digits), takes the SIM auth packet without an answer, and decodes and prints
  each location packet. Input it can't read is reported and not answered.
- HTTP (port 9080): POST /mobile/save_visit_points answers {"status": true} to a visit with
  device_id, point_id, enter_time and a non-empty data.ORDER, else {"status": false}.

Run: python3 stubs/tracker_server.py [socket port] [http port]
"""
import json
import socketserver
import struct
import sys
import threading
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

START = 42  # '*'
AUTH, LOCATION = 249, 250
PACKET_SIZES = {AUTH: 32, LOCATION: 22}


def log(*words):
    print(*words, flush=True)


class TrackerHandler(socketserver.BaseRequestHandler):
    def handle(self):
        log('connected', self.client_address)
        pending = b''
        while data := self.request.recv(4096):
            pending += data
            while len(pending) >= 2:
                size = PACKET_SIZES.get(pending[1]) if pending[0] == START else None
                if size is None:
                    log('unreadable input:', pending.hex())
                    pending = b''
                elif len(pending) < size:
                    break
                else:
                    packet, pending = pending[:size], pending[size:]
                    (self.auth if packet[1] == AUTH else self.location)(packet)
        log('disconnected', self.client_address)

    def auth(self, packet):
        time = struct.unpack_from('<I', packet, 2)[0]
        identifier = packet[9:29].rstrip(b'\0').decode('ascii', 'replace')
        if len(identifier) == 15 and identifier.isdigit():
            log(f'IMEI auth {identifier}, time {time}: answering P444')
            self.request.sendall(b'P444\n')
        else:
            log(f'SIM auth {identifier}, time {time}')

    def location(self, packet):
        date, latitude, longitude, speed, altitude, azimut, satellites, flags = \
            struct.unpack('<IiiHhHBB', packet[2:])
        log(f'location {datetime.fromtimestamp(date, timezone.utc):%Y-%m-%d %H:%M:%S} UTC:'
            f' {latitude / 1e6:.6f}, {longitude / 1e6:.6f}, {speed} km/h, {altitude} m,'
            f' azimut {azimut}, {satellites} satellites, gps {flags & 1}, history {flags >> 1 & 1}')


class VisitHandler(BaseHTTPRequestHandler):
    def do_POST(self):
        if self.path != '/mobile/save_visit_points':
            self.send_error(404)
            return
        try:
            visit = json.loads(self.rfile.read(int(self.headers.get('Content-Length', 0))))
        except ValueError:
            visit = None
        data = visit.get('data') if isinstance(visit, dict) else None
        accepted = (isinstance(data, dict) and all(key in visit for key in ('device_id', 'point_id', 'enter_time'))
                    and str(data.get('ORDER') or '') != '')
        log('visit', json.dumps(visit), 'accepted' if accepted else 'refused')
        body = json.dumps({'status': accepted}).encode()
        self.send_response(200)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)


def main():
    socket_port = int(sys.argv[1]) if len(sys.argv) > 1 else 9016
    http_port = int(sys.argv[2]) if len(sys.argv) > 2 else 9080
    socketserver.ThreadingTCPServer.allow_reuse_address = True
    tracker = socketserver.ThreadingTCPServer(('127.0.0.1', socket_port), TrackerHandler)
    visits = ThreadingHTTPServer(('127.0.0.1', http_port), VisitHandler)
    threading.Thread(target=visits.serve_forever, daemon=True).start()
    log(f'tracking socket on 127.0.0.1:{socket_port}, visit API on http://127.0.0.1:{http_port}')
    tracker.serve_forever()


if __name__ == '__main__':
    main()
