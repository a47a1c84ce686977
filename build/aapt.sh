#!/usr/bin/env bash
# Android resource step of the Maven build (see ../shared/ANDROID-BUILD.md): unpacks each AAR, puts its classes on the
# class path, runs one aapt pass that makes R for the app and every library package plus the binary resources, and
# writes Robolectric's test_config.properties.
set -e
cd "$(dirname "$0")/.."
top=$(pwd)
t=$top/target
mkdir -p "$t/aars" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=(-S src/main/res)
pkgs=com.welrara.baselib:com.welrara.top.ad_sdk
for a in "$t"/aar-files/*.aar; do
  d=$t/aars/$(basename "$a" .aar)/
  [ -d "$d" ] || unzip -qo "$a" -d "$d"
  for j in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$j" ] && (cd "$t/classes" && unzip -qo "$j")
  done
  if [ -d "$d"res ] && [ -n "$(ls -A "$d"res)" ]; then
    # aapt v1 refuses <id name="x"/> in values.xml
    [ -f "$d"res/values/values.xml ] && sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' "$d"res/values/values.xml
    res+=(-S "$d"res)
    pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -1)
  fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml "${res[@]}" \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk -F "$t/mediacenter.ap_" --extra-packages "$pkgs"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$t/mediacenter.ap_
android_merged_assets=$top/src/main/assets
PROPS
