#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar and puts their classes on the class path, then
# builds with Debian's aapt the R classes of the app and of each AAR and the resource apk, and
# writes the config through which Robolectric finds them.
set -e
cd "$(dirname "$0")/.."
t=$PWD/target
mkdir -p "$t/generated-sources/r" "$t/classes/com/android/tools"
res=() pkgs=()
for f in "$t"/aar/*.aar; do
  a=${f%.aar}
  [ -d "$a" ] || unzip -qo "$f" -d "$a"
  [ -d "$a/res" ] && res+=(-S "$a/res")
  [ -s "$a/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$a/AndroidManifest.xml" | head -n 1)")
  [ -f "$a/classes.jar" ] && unzip -qo "$a/classes.jar" -d "$t/classes"
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/resources.ap_" ${extra:+--extra-packages "$extra"}
cat > "$t/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$t/resources.ap_
android_custom_package=com.quavelor.farziayn
PROPS
