#!/usr/bin/env bash
# Resource step of the build (generate-sources): puts each AAR's classes on the class path,
# builds the app's R once from src/main/java/com/telderio/R.java (with final fields, for the
# `case R.id.…` labels), links src/main/res with the AARs' resources through Debian's aapt2 under
# the same ids, and writes the Robolectric test config.
# Usage: build/resources.sh FRAMEWORK_RES_APK
set -euo pipefail
FRAMEWORK=${1:-/usr/share/android-framework-res/framework-res.apk}
ROOT=$(pwd)
T=$ROOT/target
GEN=$T/generated-sources/r
mkdir -p "$T/classes" "$T/aar-res" "$T/r-src/com/telderio" "$GEN" "$T/test-classes/com/android/tools"
rm -rf "$T/aar-res"/* "$GEN"/*

# AARs: classes into target/classes, resources compiled, manifest package noted.
packages=() zips=()
for aar in "$T"/aar/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir=$T/aar-res/$name
  mkdir -p "$dir"
  unzip -qo "$aar" classes.jar AndroidManifest.xml 'res/*' -d "$dir" 2>/dev/null || true
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d "$T/classes"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o "$dir/res.zip"
    zips+=(-R "$dir/res.zip")
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done

# The app's R: every id of the given R.java, fields final; built once into target/classes.
R_JAVA=$ROOT/src/main/java/com/telderio/R.java
sed -E 's/public static int ([A-Za-z0-9_]+);/public static final int \1 = 0;/; s/public static int/public static final int/' \
  "$R_JAVA" > "$T/r-src/com/telderio/R.java"
javac --release 17 -nowarn -d "$T/classes" "$T/r-src/com/telderio/R.java"
awk '/public static final class /{type=$5} /= [0-9]+;/ && type!="styleable" {
       v=$NF; sub(/;/,"",v); printf "com.telderio:%s/%s = 0x%08x\n", type, $4, v }' "$R_JAVA" > "$T/ids.txt"

# The app's resources, linked with the AARs' under the ids above.
app=()
if [ -d "$ROOT/src/main/res" ]; then
  aapt2 compile --dir "$ROOT/src/main/res" -o "$T/app-res.zip"
  app=("$T/app-res.zip")
fi
extra=$(IFS=:; echo "${packages[*]:-}")
aapt2 link -I "$FRAMEWORK" --manifest "$ROOT/src/main/AndroidManifest.xml" --auto-add-overlay \
  ${extra:+--extra-packages "$extra"} --stable-ids "$T/ids.txt" --java "$GEN" \
  -o "$T/resources.ap_" "${zips[@]}" "${app[@]}"
rm -rf "$GEN/com/telderio/R.java"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.telderio
PROPS
