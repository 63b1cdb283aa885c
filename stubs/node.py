#!/usr/bin/env python3
"""Stand-in for the node the app and its wallet program talk to (the real one can't be had here).

Serves on 127.0.0.1 the two replies the app reads, GET /getinfo and GET /feeaddress, and keeps the
ledger of transfers between addresses that the wallet stand-in (libsimplewallet.so) reads and
writes through GET /transfers?address=A and POST /send. Prints "listening on PORT" once ready.

    node.py [--port 0] [--height 1000] [--fee-address ADDRESS] [--fund ADDRESS=AMOUNT ...]
"""
import argparse
import hashlib
import json
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse


class Ledger:
    def __init__(self, height):
        self.height = height
        self.transfers = []
        self.lock = threading.Lock()

    def record(self, sender, destinations, fee, payment_id, mixin=0):
        with self.lock:
            if sender and sum(d["amount"] for d in destinations) + fee > self.balance(sender)[0]:
                return None
            seed = json.dumps([sender, destinations, fee, payment_id, len(self.transfers), time.time()])
            transfer = {"hash": hashlib.sha256(seed.encode()).hexdigest(), "from": sender,
                        "destinations": destinations, "fee": fee, "payment_id": payment_id, "mixin": mixin,
                        "height": self.height, "time": int(time.time()), "unlock_time": 0}
            self.transfers.append(transfer)
            return transfer

    def involving(self, address):
        return [t for t in self.transfers
                if t["from"] == address or any(d["address"] == address for d in t["destinations"])]

    def balance(self, address):
        """(available, locked): what came in less what went out; income locked until its unlock height."""
        available = locked = 0
        for t in self.involving(address):
            incoming = sum(d["amount"] for d in t["destinations"] if d["address"] == address)
            if t["unlock_time"] > self.height:
                locked += incoming
            else:
                available += incoming
            if t["from"] == address:
                available -= sum(d["amount"] for d in t["destinations"]) + t["fee"]
        return available, locked


def handler(ledger, fee_address):
    class Handler(BaseHTTPRequestHandler):
        def reply(self, code, body):
            data = json.dumps(body).encode()
            self.send_response(code)
            self.send_header("Content-Type", "application/json")
            self.send_header("Content-Length", str(len(data)))
            self.end_headers()
            self.wfile.write(data)

        def do_GET(self):
            url = urlparse(self.path)
            if url.path == "/getinfo":
                self.reply(200, {"status": "OK", "height": ledger.height,
                                 "last_known_block_index": ledger.height - 1, "difficulty": 1000000,
                                 "alt_blocks_count": 0, "tx_count": len(ledger.transfers), "tx_pool_size": 0,
                                 "incoming_connections_count": 0, "outgoing_connections_count": 0,
                                 "white_peerlist_size": 0, "grey_peerlist_size": 0, "version": "stand-in"})
            elif url.path == "/feeaddress":
                self.reply(200, {"status": "OK", "fee_address": fee_address or ""})
            elif url.path == "/transfers":
                address = parse_qs(url.query).get("address", [""])[0]
                available, locked = ledger.balance(address)
                self.reply(200, {"status": "OK", "transfers": ledger.involving(address),
                                 "available": available, "locked": locked, "height": ledger.height})
            else:
                self.reply(404, {"status": "Not found"})

        def do_POST(self):
            if urlparse(self.path).path != "/send":
                return self.reply(404, {"status": "Not found"})
            body = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))))
            transfer = ledger.record(body["from"], body["destinations"], body["fee"], body.get("payment_id", ""),
                                     body.get("mixin", 0))
            if transfer is None:
                self.reply(400, {"status": "Not enough money"})
            else:
                self.reply(200, {"status": "OK", "hash": transfer["hash"]})

        def log_message(self, *args):
            pass

    return Handler


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=0)
    parser.add_argument("--height", type=int, default=1000)
    parser.add_argument("--fee-address")
    parser.add_argument("--fund", action="append", default=[])
    args = parser.parse_args()
    ledger = Ledger(args.height)
    for fund in args.fund:
        address, amount = fund.split("=")
        ledger.record("", [{"address": address, "amount": int(amount)}], 0, "")
    server = ThreadingHTTPServer(("127.0.0.1", args.port), handler(ledger, args.fee_address))
    print("listening on %d" % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
