#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars, links their res with
# src/main/res through Debian's aapt (R.java for the app and each library package), compiles the
# R classes and puts every AAR's classes.jar into target/classes. Argument: framework-res.apk.
set -euo pipefail
fw=$1
t=target
rm -rf "$t/aar" "$t/gen"
mkdir -p "$t/aar" "$t/gen" "$t/classes"
res=()
pkgs=com.tnkfactory.ad:com.igaworks.adpopcorn
for a in "$t"/aars/*.aar; do
  d="$t/aar/$(basename "$a" .aar)"
  unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/classes" -x META-INF/MANIFEST.MF
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt 1 reads no short <id name=".."/> form
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res+=(-S "$d/res")
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  fi
done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$fw" --extra-packages "$pkgs" -J "$t/gen" -F "$t/resources.ap_"
javac -nowarn -d "$t/classes" $(find "$t/gen" -name R.java)
