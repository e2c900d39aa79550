#!/usr/bin/env bash
# Unpacks the aar dependencies onto the class path and makes R and the resource apk with Debian's aapt.
set -euo pipefail
T=${1:-target}; FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aar-x
[ -f $T/aar-x/fw-attrs ] || aapt dump resources $FW | sed -n 's/.*android:attr\/\([A-Za-z0-9_]*\):.*/\1/p' | sort -u > $T/aar-x/fw-attrs
res=(); pkgs="com.common.withdraw"
for a in $T/aar/*.aar; do
  d=$T/aar-x/$(basename "$a" .aar)
  if [ ! -f "$d.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/classes; done
    if [ -d "$d/res" ]; then
      { grep -rl '<id name=' "$d/res" || true; } | xargs -r sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g'
      for f in $(grep -rlE '<attr name="android:' "$d/res" || true); do
        for n in $(grep -oE '<attr name="android:[A-Za-z0-9_]+"' "$f" | sed 's/.*android://;s/"//' | sort -u); do
          grep -qx "$n" $T/aar-x/fw-attrs || sed -i -E "s#<attr name=\"android:$n\"\s*/>#<attr name=\"android_$n\" format=\"string\"/>#g" "$f"
        done
      done
    fi
    touch "$d.done"
  fi
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -f "$d/classes.jar" ] && for p in $({ unzip -p "$d/classes.jar" | grep -aoE '[a-z][a-z0-9_]*(/[a-z][A-Za-z0-9_]*)+/R\$' || true; } | sed 's#/R\$##' | sort -u); do
    pkgs="$pkgs:${p//\//.}"; done
done
pkgs=$(echo "$pkgs" | tr ':' '\n' | sort -u | grep -v '^com.garrilix.feed$' | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -I $FW \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$pkgs"
mkdir -p $T/test-classes/com/android/tools
echo "android_resource_apk=$(cd $T && pwd)/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
