#!/usr/bin/env bash
# Unpacks the aar libraries into the class folders and compiles the Android resources with aapt
# (Debian's aapt and android-framework-res), for the compiler and for Robolectric.
set -e
cd "$(dirname "$0")/.."
T=target
extra=""; libres=""
for kind in main test; do
  dest=$T/classes; [ $kind = test ] && dest=$T/test-classes
  mkdir -p $dest
  for aar in $T/aar/$kind/*.aar; do
    [ -f "$aar" ] || continue
    d=${aar%.aar}
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d $dest -x 'META-INF/*'
    done
    if [ $kind = main ] && [ -d "$d/res" ]; then
      libres="$libres -S $d/res"
      extra="$extra:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    fi
  done
done
assets=""; [ -d src/main/assets ] && assets="-A src/main/assets"
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $libres $assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${extra#:}" \
  -J $T/generated-sources/r -F $T/resources.ap_
# Robolectric finds the manifest and the compiled resources through this file.
mkdir -p $T/test-classes/com/android/tools
{
  echo "android_merged_manifest=$PWD/src/main/AndroidManifest.xml"
  echo "android_resource_apk=$PWD/$T/resources.ap_"
  [ -d src/main/assets ] && echo "android_merged_assets=$PWD/src/main/assets"
  echo "android_custom_package=com.cyleto.nshare"
} > $T/test-classes/com/android/tools/test_config.properties
