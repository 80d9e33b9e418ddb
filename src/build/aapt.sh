#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar-files, puts their classes on both class paths
# and makes R and target/resources.ap_ (resources and the game's assets) with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/../.."
t=target
rm -rf $t/aar $t/generated-sources/r $t/lstar
mkdir -p $t/aar $t/classes $t/generated-sources/r $t/lstar/res/values $t/test-classes/com/android/tools
res=()
packages=com.bradaza.cywjavalib:com.calnolin.platform.sidemenu
for aar in $t/aar-files/*.aar; do
  d=$t/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    # exit code 1 is a warning, such as an empty jar
    if [ -f "$jar" ]; then unzip -qqo "$jar" -d $t/classes || [ $? = 1 ]; fi
  done
  if [ -d "$d/res" ]; then
    # aapt v1 reads no AAPT2 <id name="x"/>
    { grep -rl '<id name=' "$d/res" || true; } | xargs -r sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g'
    res+=(-S "$d/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  fi
done

# framework-res (API 29) lacks android:attr/lStar, which androidx.core uses: a tiny apk gives it its real id
echo '<manifest package="android"/>' > $t/lstar/AndroidManifest.xml
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' \
  > $t/lstar/res/values/lstar.xml
aapt package -f -x -M $t/lstar/AndroidManifest.xml -S $t/lstar/res -F $t/lstar.apk

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -I $t/lstar.apk -A stubs/assets \
  -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$packages"

printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" \
  > $t/test-classes/com/android/tools/test_config.properties
