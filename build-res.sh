#!/usr/bin/env bash
# Packages src/main/res and the manifest with Debian's aapt into target/app.apk.
# The ids stay those of the given R.java: values/public.xml and the id items are generated from it,
# for the names that res/ defines, into a copy of res under target/. aapt's own R is not written.
set -euo pipefail
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
target=${2:-target}
R=src/main/java/com/landavo/aihuasheng/R.java
out=$target/res-build
rm -rf "$out" && mkdir -p "$out/res/values"
[ -d src/main/res ] && cp -r src/main/res/. "$out/res/"

# "type name" for every resource that res/ defines (style names as written, with dots)
defined() {
  for d in "$out"/res/*/; do
    t=$(basename "$d"); t=${t%%-*}
    [ "$t" = values ] && continue
    for f in "$d"*; do [ -f "$f" ] || continue; n=$(basename "$f"); echo "$t ${n%%.*}"; done
  done
  cat "$out"/res/values*/*.xml 2>/dev/null | tr '\n' ' ' | grep -oE '<(string|color|dimen|style|attr|integer|string-array|integer-array|array|item)( [^>]*)?>' |
    sed -nE 's/^<(string-array|integer-array)/<array/; /^<item/{/type="[a-z]+"/!d; s/^<item .*type="([a-z]+)".*/<\1 &/}; s/^<([a-z]+)[^>]* name="([^"]+)".*/\1 \2/p' |
    grep -v ' android:'
}
defined | sort -u > "$out/defined.txt"

awk -v defs="$out/defined.txt" '
  BEGIN { while ((getline l < defs) > 0) { split(l, a, " "); n = a[2]; gsub(/\./, "_", n); real[a[1] " " n] = a[2] } }
  /public static final class/ { type = $5 }
  /public static final int [A-Za-z_0-9]+=0x/ && type != "styleable" {
    split($5, kv, "="); name = kv[1]; id = kv[2]; sub(/;$/, "", id)
    if (type == "id") print "  <item type=\"id\" name=\"" name "\"/>\n  <public type=\"id\" name=\"" name "\" id=\"" id "\"/>"
    else if ((type " " name) in real) print "  <public type=\"" type "\" name=\"" real[type " " name] "\" id=\"" id "\"/>"
  }' "$R" | { echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'; cat; echo '</resources>'; } > "$out/res/values/public.xml"

aapt package -f -M src/main/AndroidManifest.xml -S "$out/res" -I "$framework" -F "$target/app.apk"
