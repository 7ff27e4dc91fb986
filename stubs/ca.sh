#!/usr/bin/env bash
# Stand-ins for the signer's token and for the CA's servers, all on this machine:
#  - a test PKI made with openssl: root CA, sub CA, a signer and a second signer that the sub CA
#    has revoked, each signer with the digitalSignature key usage, a CRL distribution point and an
#    OCSP URL on localhost;
#  - a SoftHSM2 token (label dst, PIN 1234) holding both signers' keys with their chains of three;
#  - the CRLs served over HTTP on localhost:${DST_CRL_PORT:-18080} and `openssl ocsp` answering
#    on localhost:${DST_OCSP_PORT:-18081} with the sub CA's key.
# Usage: stubs/ca.sh start|stop   (files in ${DST_CA_DIR:-/tmp/dst-ca}; SOFTHSM2_CONF=$DST_CA_DIR/softhsm2.conf)
set -eu
dir=${DST_CA_DIR:-/tmp/dst-ca}
crl_port=${DST_CRL_PORT:-18080}
ocsp_port=${DST_OCSP_PORT:-18081}
here=$(cd "$(dirname "$0")" && pwd)

stop() {
	for pid in "$dir"/*.pid; do
		[ -f "$pid" ] && kill "$(cat "$pid")" 2>/dev/null || true
		rm -f "$pid"
	done
}

ca_conf() { # name, first serial (distinct per CA: DSTUtil keys the chain by serial number)
	cat > "$dir/$1/ca.cnf" <<CNF
[ca]
default_ca = this
[this]
dir = $dir/$1
database = \$dir/index.txt
serial = \$dir/serial
crlnumber = \$dir/crlnumber
new_certs_dir = \$dir
certificate = \$dir/ca.crt
private_key = \$dir/ca.key
default_md = sha256
default_days = 730
default_crl_days = 30
policy = any
copy_extensions = none
unique_subject = no
[any]
countryName = optional
stateOrProvinceName = optional
localityName = optional
organizationName = optional
organizationalUnitName = optional
commonName = supplied
[sub_ca]
basicConstraints = critical, CA:true
keyUsage = critical, keyCertSign, cRLSign
crlDistributionPoints = URI:http://localhost:$crl_port/root.crl
[signer]
basicConstraints = CA:false
keyUsage = critical, digitalSignature, nonRepudiation
crlDistributionPoints = URI:http://localhost:$crl_port/subca.crl
authorityInfoAccess = OCSP;URI:http://localhost:$ocsp_port
CNF
	touch "$dir/$1/index.txt"
	echo "$2" > "$dir/$1/serial"
	echo 1000 > "$dir/$1/crlnumber"
}

signer() { # name, common name
	openssl req -new -newkey rsa:2048 -nodes -keyout "$dir/$1.key" -out "$dir/$1.csr" \
		-subj "/C=IN/ST=Delhi/L=New Delhi/O=Test Organisation/OU=Test Unit/CN=$2" 2>/dev/null
	openssl ca -batch -config "$dir/sub/ca.cnf" -extensions signer -in "$dir/$1.csr" -out "$dir/$1.crt" 2>/dev/null
	cat "$dir/sub/ca.crt" "$dir/root/ca.crt" > "$dir/chain.pem"
	openssl pkcs12 -export -inkey "$dir/$1.key" -in "$dir/$1.crt" -certfile "$dir/chain.pem" -name "$2" \
		-passout pass:secret -out "$dir/$1.p12"
	keytool -importkeystore -noprompt -srckeystore "$dir/$1.p12" -srcstoretype PKCS12 -srcstorepass secret \
		-destkeystore NONE -deststoretype PKCS11 -deststorepass 1234 \
		-addprovider SunPKCS11 -providerArg "$here/softhsm/pkcs11cfg" >/dev/null 2>&1
}

start() {
	stop
	rm -rf "$dir" && mkdir -p "$dir/root" "$dir/sub" "$dir/crl" "$dir/tokens"
	ca_conf root 0100
	ca_conf sub 1000
	openssl req -x509 -new -newkey rsa:2048 -nodes -days 3650 -keyout "$dir/root/ca.key" -out "$dir/root/ca.crt" \
		-subj "/C=IN/O=Test Organisation/CN=Test Root CA" -addext "keyUsage=critical,keyCertSign,cRLSign" 2>/dev/null
	openssl req -new -newkey rsa:2048 -nodes -keyout "$dir/sub/ca.key" -out "$dir/sub/ca.csr" \
		-subj "/C=IN/O=Test Organisation/CN=Test Sub CA" 2>/dev/null
	openssl ca -batch -config "$dir/root/ca.cnf" -extensions sub_ca -in "$dir/sub/ca.csr" -out "$dir/sub/ca.crt" 2>/dev/null

	printf 'directories.tokendir = %s/tokens\nobjectstore.backend = file\n' "$dir" > "$dir/softhsm2.conf"
	export SOFTHSM2_CONF=$dir/softhsm2.conf
	softhsm2-util --init-token --free --label dst --pin 1234 --so-pin 5678 >/dev/null
	signer signer "Test Signer"
	signer revoked "Revoked Signer"
	openssl ca -batch -config "$dir/sub/ca.cnf" -revoke "$dir/revoked.crt" 2>/dev/null

	openssl ca -batch -config "$dir/root/ca.cnf" -gencrl -out "$dir/root.pem" 2>/dev/null
	openssl ca -batch -config "$dir/sub/ca.cnf" -gencrl -out "$dir/subca.pem" 2>/dev/null
	openssl crl -in "$dir/root.pem" -outform DER -out "$dir/crl/root.crl"
	openssl crl -in "$dir/subca.pem" -outform DER -out "$dir/crl/subca.crl"

	(cd "$dir/crl" && exec python3 -m http.server "$crl_port" --bind 127.0.0.1 >"$dir/crl.log" 2>&1) &
	echo $! > "$dir/crl.pid"
	openssl ocsp -index "$dir/sub/index.txt" -port "$ocsp_port" -rsigner "$dir/sub/ca.crt" -rkey "$dir/sub/ca.key" \
		-CA "$dir/sub/ca.crt" -ndays 1 >"$dir/ocsp.log" 2>&1 &
	echo $! > "$dir/ocsp.pid"
	for _ in $(seq 50); do
		(echo >"/dev/tcp/127.0.0.1/$crl_port") 2>/dev/null && grep -q waiting "$dir/ocsp.log" && break
		sleep 0.2
	done
	echo "Token 'dst' (PIN 1234) in $dir/tokens; CRLs on http://localhost:$crl_port; OCSP on http://localhost:$ocsp_port"
}

case "${1:-}" in
start) start ;;
stop) stop ;;
*) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
