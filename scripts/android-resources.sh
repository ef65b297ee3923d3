#!/usr/bin/env bash
# Unpacks the support AARs (classes into target/classes, res/ and manifest beside them) and makes
# the R classes with Debian's aapt2: the app's packages plus each AAR's own package.
# Run by Maven in generate-sources, after copy-dependencies has put the AARs in target/aar.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/aar-x $T/res-compiled $T/generated-sources/r
pkgs=""
links=()
for aar in $T/aar/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir=$T/aar-x/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    (cd "$dir" && jar xf "../../../$aar")
    if [ -f "$dir/classes.jar" ]; then (cd $T/classes && jar xf "../../$dir/classes.jar"); fi
  fi
  if [ -f "$dir/AndroidManifest.xml" ]; then
    p=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$p" ] && pkgs="$pkgs:$p"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    z=$T/res-compiled/$name.zip
    [ -f "$z" ] || aapt2 compile --dir "$dir/res" -o "$z"
    links+=(-R "$z")
  fi
done
rm -f $T/res-compiled/app.zip
aapt2 compile --dir src/main/res -o $T/res-compiled/app.zip
pkgs="com.bramero.migushanpao:com.zentezo.yellowpage.main:com.rennodor.mojilibrary.motionlibrary:com.bramero.library_tbs:com.bramero.wechat.library_cardholder$pkgs"
aapt2 link -o $T/resources.ap_ -I $FW --manifest src/main/AndroidManifest.xml \
  --rename-manifest-package com.bramero.ochat \
  $([ -d src/main/assets ] && echo -A src/main/assets) --java $T/generated-sources/r --extra-packages "$pkgs" --auto-add-overlay \
  "${links[@]}" -R $T/res-compiled/app.zip
mkdir -p $T/classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_custom_package=com.bramero.vwechat\n' "$(pwd)/$T/resources.ap_" \
  > $T/classes/com/android/tools/test_config.properties
