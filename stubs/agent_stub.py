#!/usr/bin/env python3
"""Stand-in for the company's agent server (the real one can't be had here).

Serves on 127.0.0.1 every endpoint that the app's AgentApi names, and only those, keeping what it
receives in memory (uploaded photos on disk under --photos). Each request is logged in one line on
standard output; auth/request-code prints the code there too, standing in for the mail.

    python3 stubs/agent_stub.py --port 8765 --photos /tmp/agent-photos [--user a@company.example:secret1]

--port 0 picks a free port; the first line printed says which ("agent stub listening on URL").
--user seeds an account (email:password), as if it had signed up before.
The app is pointed at it with the system property agent.url (see README.md).
"""
import argparse, io, json, os, re, secrets, sys, threading, zipfile
import xml.etree.ElementTree as ET
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
DOMAIN = "@company.example"
SHEET_NS = "{http://schemas.openxmlformats.org/spreadsheetml/2006/main}"


class Store:
    def __init__(self, photos_dir):
        self.lock = threading.Lock()
        self.photos_dir = photos_dir
        self.users = {}      # email -> password
        self.codes = {}      # email -> code sent
        self.tokens = {}     # token -> email
        self.projects = {}   # id -> {"project": {...}, "photos": [...]}

    def new_project(self, project):
        with self.lock:
            pid = "P%04d" % (len(self.projects) + 1)
            self.projects[pid] = {"project": project, "photos": []}
            return pid


class ApiError(Exception):
    def __init__(self, status, detail):
        super().__init__(detail)
        self.status, self.detail = status, detail


def parse_multipart(content_type, body):
    """multipart/form-data -> ({name: text}, {name: (filename, bytes)})."""
    m = re.search(r'boundary="?([^";]+)"?', content_type or "")
    if not m:
        raise ApiError(400, "multipart body expected")
    fields, files = {}, {}
    for part in body.split(b"--" + m.group(1).encode())[1:]:
        if part.startswith(b"--"):
            break
        head, _, data = part.partition(b"\r\n\r\n")
        data = data[:-2] if data.endswith(b"\r\n") else data
        disp = re.search(rb'name="([^"]*)"(?:; filename="([^"]*)")?', head)
        if not disp:
            continue
        name = disp.group(1).decode()
        if disp.group(2) is not None:
            files[name] = (disp.group(2).decode(), data)
        else:
            fields[name] = data.decode("utf-8")
    return fields, files


def read_quote_xlsx(data):
    """The first sheet of a quote: a cell 고객사 with the customer to its right, then a header row
    naming 품목, 모델 and 수량; every later row with a 품목 is one device."""
    try:
        z = zipfile.ZipFile(io.BytesIO(data))
        shared = []
        if "xl/sharedStrings.xml" in z.namelist():
            for si in ET.fromstring(z.read("xl/sharedStrings.xml")).iter(SHEET_NS + "si"):
                shared.append("".join(t.text or "" for t in si.iter(SHEET_NS + "t")))
        sheet = ET.fromstring(z.read("xl/worksheets/sheet1.xml"))
    except (zipfile.BadZipFile, KeyError, ET.ParseError):
        raise ApiError(400, "견적서(.xlsx)를 읽을 수 없습니다")
    rows = []
    for row in sheet.iter(SHEET_NS + "row"):
        cells = {}
        for c in row.iter(SHEET_NS + "c"):
            col = 0
            for ch in re.match(r"[A-Z]+", c.get("r", "A")).group(0):
                col = col * 26 + ord(ch) - 64
            v = c.find(SHEET_NS + "v")
            if c.get("t") == "s":
                text = shared[int(v.text)]
            elif c.get("t") == "inlineStr":
                text = "".join(t.text or "" for t in c.iter(SHEET_NS + "t"))
            else:
                text = v.text if v is not None and v.text else ""
            cells[col - 1] = text.strip()
        rows.append([cells.get(i, "") for i in range(max(cells, default=-1) + 1)])
    customer, header, devices = "", None, []
    for cells in rows:
        if header is None:
            if "고객사" in cells and cells.index("고객사") + 1 < len(cells):
                customer = cells[cells.index("고객사") + 1]
            if "품목" in cells:
                header = {k: cells.index(k) for k in ("품목", "모델", "수량") if k in cells}
            continue
        get = lambda k: cells[header[k]] if k in header and header[k] < len(cells) else ""
        if get("품목"):
            try:
                qty = int(float(get("수량") or 1))
            except ValueError:
                qty = 1
            devices.append({"item": get("품목"), "model": get("모델"), "detail": "", "qty": qty, "bulk": False})
    if not customer or not devices:
        raise ApiError(400, "견적서에서 고객사나 장비를 찾지 못했습니다")
    return customer, devices


class Handler(BaseHTTPRequestHandler):
    store = None
    config_path = os.path.join(HERE, "agent_config.json")

    def log_message(self, *args):
        pass

    def do_GET(self):
        self.handle_api("GET")

    def do_POST(self):
        self.handle_api("POST")

    def handle_api(self, method):
        note = ""
        try:
            length = int(self.headers.get("Content-Length") or 0)
            body = self.rfile.read(length) if length else b""
            status, reply, note = self.route(method, self.path.split("?")[0].strip("/"), body)
        except ApiError as e:
            status, reply, note = e.status, {"detail": e.detail}, e.detail
        data = json.dumps(reply, ensure_ascii=False).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)
        print("%s /%s %d %s" % (method, self.path.strip("/"), status, note), flush=True)

    def user(self):
        auth = self.headers.get("Authorization", "")
        email = self.store.tokens.get(auth[7:]) if auth.startswith("Bearer ") else None
        if not email:
            raise ApiError(401, "로그인이 필요합니다")
        return email

    def login_reply(self, email):
        token = secrets.token_hex(16)
        self.store.tokens[token] = email
        return {"token": token, "email": email}

    def project(self, pid):
        if pid not in self.store.projects:
            raise ApiError(404, "프로젝트 %s 없음" % pid)
        return self.store.projects[pid]

    def route(self, method, path, body):
        s = self.store
        js = lambda: json.loads(body or b"{}")
        if (method, path) == ("GET", "api/health"):
            return 200, {"status": "ok"}, ""
        if (method, path) == ("GET", "config"):
            with open(self.config_path, encoding="utf-8") as fh:
                return 200, json.load(fh), ""
        if (method, path) == ("POST", "auth/request-code"):
            email = js().get("email", "")
            if not email.endswith(DOMAIN):
                raise ApiError(400, "사내 이메일(%s)만 가입할 수 있습니다" % DOMAIN)
            s.codes[email] = "%06d" % secrets.randbelow(10 ** 6)
            print("CODE %s %s" % (email, s.codes[email]), flush=True)
            return 200, {"sent": True}, "email=%s" % email
        if (method, path) == ("POST", "auth/verify"):
            b = js()
            email, code, pw = b.get("email", ""), b.get("code", ""), b.get("password", "")
            if not code or s.codes.get(email) != code:
                raise ApiError(400, "인증코드가 맞지 않습니다")
            if len(pw) < 6:
                raise ApiError(400, "비밀번호는 6자 이상이어야 합니다")
            s.users[email] = pw
            del s.codes[email]
            return 200, self.login_reply(email), "email=%s" % email
        if (method, path) == ("POST", "auth/login"):
            b = js()
            email = b.get("email", "")
            if email not in s.users or s.users[email] != b.get("password"):
                raise ApiError(401, "이메일 또는 비밀번호가 맞지 않습니다")
            return 200, self.login_reply(email), "email=%s" % email
        if method != "POST":
            raise ApiError(404, "없는 경로입니다")
        who = self.user()
        if path == "phone/project":
            project = js().get("project") or {}
            pid = s.new_project(project)
            return 200, {"project_id": pid, "mode": "created"}, "by=%s id=%s customer=%s" % (who, pid, project.get("customer"))
        if path == "api/projects/from-quote":
            _, files = parse_multipart(self.headers.get("Content-Type"), body)
            name, data = files.get("file", ("", b""))
            if name.lower().endswith(".pdf"):
                raise ApiError(422, "PDF 견적서(%s)는 여기서 읽지 않습니다. .xlsx 견적서를 쓰세요" % name)
            customer, devices = read_quote_xlsx(data)
            pid = s.new_project({"customer": customer, "deviceList": devices})
            return 200, {"project_id": pid, "customer": customer, "systems": len(devices), "deviceList": devices}, \
                "by=%s id=%s file=%s customer=%s devices=%d" % (who, pid, name, customer, len(devices))
        m = re.fullmatch(r"phone/([^/]+)/(ensure|photo|finish)", path)
        if not m:
            raise ApiError(404, "없는 경로입니다")
        pid, action = m.groups()
        if action == "ensure":
            project = js().get("project") or {}
            with s.lock:
                s.projects.setdefault(pid, {"project": project, "photos": []})["project"] = project
            return 200, {"project_id": pid}, "id=%s customer=%s" % (pid, project.get("customer"))
        entry = self.project(pid)
        if action == "photo":
            fields, files = parse_multipart(self.headers.get("Content-Type"), body)
            name, data = files.get("file", ("photo.jpg", b""))
            folder = os.path.join(s.photos_dir, pid)
            os.makedirs(folder, exist_ok=True)
            with s.lock:
                path_out = os.path.join(folder, "%03d_%s" % (len(entry["photos"]) + 1, os.path.basename(name)))
                with open(path_out, "wb") as fh:
                    fh.write(data)
                entry["photos"].append(dict(fields, file=path_out, size=len(data)))
            return 200, {"saved": len(entry["photos"])}, "id=%s category=%s device=%s order=%s bytes=%d" % (
                pid, fields.get("category"), fields.get("device"), fields.get("order"), len(data))
        slides = len(entry["photos"])
        return 200, {"mode": "report", "slides": slides, "download": "/reports/%s.pptx" % pid}, "id=%s slides=%d" % (pid, slides)


def main():
    ap = argparse.ArgumentParser(description="stand-in agent server for the app")
    ap.add_argument("--port", type=int, default=8765)
    ap.add_argument("--photos", default=os.path.join(os.getcwd(), "agent-photos"))
    ap.add_argument("--user", action="append", default=[], help="email:password")
    args = ap.parse_args()
    Handler.store = Store(args.photos)
    for u in args.user:
        email, _, pw = u.partition(":")
        Handler.store.users[email] = pw
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("agent stub listening on http://127.0.0.1:%d/" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    sys.exit(main())
