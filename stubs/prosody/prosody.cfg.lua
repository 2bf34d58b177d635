-- The project's own prosody (Debian's 0.12) for runs and CI: one XMPP server, TLS required, on
-- 127.0.0.1:5222 for the virtual host "localhost", with group chat rooms under
-- "conference.localhost". Accounts are made by the app itself through in-band registration.
-- start.sh sets PROSODY_DATA to the folder for the data and the pid file.

local data = os.getenv("PROSODY_DATA") or "/tmp/quadavia-prosody"

-- CI runs as root; without this prosody refuses to run.
run_as_root = true

data_path = data
pidfile = data .. "/prosody.pid"
-- The certificate for "localhost" (start.sh makes it).
certificates = data .. "/certs"

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = {}
component_ports = {}
http_ports = {}
https_ports = {}

modules_enabled = {
    "roster";
    "saslauth";
    "tls";
    "disco";
    "ping";
    "register";
    "posix";
}

-- The app connects with TLS (Smack SecurityMode.required).
c2s_require_encryption = true
s2s_require_encryption = false
allow_unencrypted_plain_auth = false

allow_registration = true
authentication = "internal_hashed"
storage = "internal"

log = {
    info = data .. "/prosody.log";
    error = data .. "/prosody.err";
}

VirtualHost "localhost"

Component "conference.localhost" "muc"
