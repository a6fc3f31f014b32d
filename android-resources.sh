#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aar, puts their classes on the
# class path (target/classes; androidx.test's into target/test-classes) and has Debian's aapt make
# every R class and target/resources.ap_ from src/main/res, src/main/assets and the AARs' res.
set -euo pipefail
T=target
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
packages=()
resdirs=()
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar-x/$name"
  mkdir -p "$dir"
  (cd "$dir" && jar xf "../../aar/$name.aar")
  out="$T/classes"
  case "$name" in androidx.test.*) out="$T/test-classes" ;; esac
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$out" && jar xf "$OLDPWD/$jar")
  done
  case "$name" in androidx.test.*) continue ;; esac
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && [ "$pkg" != androidx.cardview ] && packages+=("$pkg")
  case "$name" in com.android.support.*) continue ;; esac
  [ -d "$dir/res" ] && resdirs+=(-S "$dir/res")
done
mkdir -p src/main/assets; rm -f "$T/resources.ap_"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" 2>&1 | grep -v "nothing matches overlay file" || true
test -f "$T/resources.ap_"
