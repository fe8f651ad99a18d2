#!/usr/bin/env python3
"""Stand-in for the quiz server (a game's server, not rebuilt): answers the app's endpoints from
quiz_data.json beside it, listening over HTTPS on the port of R.string.server_ip.

Quiz times in the data are minutes from this server's start, so the demo quizzes never go stale.
Balances and lifelines change in memory only. Run: python3 stubs/quiz_server.py
Its certificate, for localhost, is made with openssl on the first start (quiz_server.crt and
quiz_server.key beside it); a client must trust quiz_server.crt.
"""
import datetime
import json
import os
import re
import ssl
import subprocess
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
STRINGS = os.path.join(HERE, "..", "src", "main", "res", "values", "strings.xml")
PORT = int(re.search(r'name="server_ip">[^:<]*:(\d+)', open(STRINGS, encoding="utf-8").read()).group(1))
DATA = json.load(open(os.path.join(HERE, "quiz_data.json"), encoding="utf-8"))
CERT = os.path.join(HERE, "quiz_server.crt")
KEY = os.path.join(HERE, "quiz_server.key")
STARTED = datetime.datetime.now().replace(microsecond=0)


def at(minutes):
    return (STARTED + datetime.timedelta(minutes=minutes)).strftime("%Y-%m-%d %H:%M:%S")


def columns(quizzes):
    """The quizzes as CurrentGame reads them: status "0" (it then reads the timeout), and one
    array per field with one element per quiz."""
    if not quizzes:
        return {"status": "1"}
    return {"status": "0",
            "quizid": [q["quizid"] for q in quizzes],
            "quiz_date_time_start": [at(q["start_minutes"]) for q in quizzes],
            "quiz_date_time_end": [at(q["end_minutes"]) for q in quizzes],
            "quiz_language": [q["language"] for q in quizzes],
            "display_prize_money": [str(q["prize"]) for q in quizzes],
            "seconds_to_timeout": [str(q["seconds_to_timeout"]) for q in quizzes]}


def login_data(query):
    now = (datetime.datetime.now() - STARTED).total_seconds() / 60
    user = next((u for u in DATA["users"] if u["mobile_number"] == query.get("mobile_number")), None)
    later = sorted((q for q in DATA["quizzes"] if q["start_minutes"] > now), key=lambda q: q["start_minutes"])
    current = [q for q in DATA["quizzes"] if q["start_minutes"] <= now < q["end_minutes"]][:1]
    user_columns = {"status": "1"} if user is None else {
        key: [str(user[key])] for key in ("id", "name", "profile_pic_id", "current_balance", "num_of_won", "lifelines")}
    return [[columns(later)], [user_columns], [columns(current)]]


def call(query):
    call_type = query.get("call_type")
    if call_type == "select_questions_from_quiz":
        quiz = next((q for q in DATA["quizzes"] if q["quizid"] == query.get("quiz_id")), None)
        return {"questions_json": [json.dumps(quiz["questions"] if quiz else [], ensure_ascii=False)]}
    if call_type == "add_life_line_to_user":
        user = next((u for u in DATA["users"] if u["android_id"] == query.get("android_id")), None)
        if user is None:
            return {"message": "No user has this device"}
        user["lifelines"] += 1
        return {"message": "Lifeline added", "lifelines": user["lifelines"]}
    if call_type == "winner_list":
        users = sorted(DATA["users"], key=lambda u: u["current_balance"], reverse=True)
        return {"winners": [{"name": u["name"], "current_balance": u["current_balance"]} for u in users]}
    if call_type == "withdraw_request":
        user = next((u for u in DATA["users"] if u["id"] == query.get("user_id")), None)
        amount = int(query["amount"]) if query.get("amount", "").isdigit() else 0
        if user is None:
            return {"message": "Unknown user"}
        if amount < 200 or amount > user["current_balance"]:
            return {"message": "Withdrawals are from Rs.200 up to your balance"}
        user["current_balance"] -= amount
        return {"message": "Rs.%d will be sent to %s" % (amount, query.get("upi_id", ""))}
    return {"message": "Unknown call_type"}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        path = re.sub("/+", "/", url.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        if path == "/quiz/picker/login_data.php":
            body = login_data(query)
        elif path == "/quiz/picker/call.php":
            body = call(query)
        else:
            self.send_error(404)
            return
        data = json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    if not os.path.exists(CERT):
        subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "365",
                        "-subj", "/CN=localhost", "-addext", "subjectAltName=DNS:localhost",
                        "-keyout", KEY, "-out", CERT], check=True)
    tls = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    tls.load_cert_chain(CERT, KEY)
    server = HTTPServer(("127.0.0.1", PORT), Handler)
    server.socket = tls.wrap_socket(server.socket, server_side=True)
    print("quiz server on https://localhost:%d/ (certificate: %s)" % (PORT, CERT))
    server.serve_forever()
