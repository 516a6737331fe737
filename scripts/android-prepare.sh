#!/usr/bin/env bash
# Android build steps that Maven has no plugin for here (no Gradle/AGP): unpack the AAR
# dependencies onto the class paths and make the R classes and resources.ap_ with Debian's aapt.
# Needs: aapt, android-framework-res, unzip. Called by pom.xml in generate-sources.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# Up to date when nothing it reads changed since resources.ap_ was made.
if [ -f "$T/resources.ap_" ] && [ -z "$(find pom.xml src/main/AndroidManifest.xml src/main/res "$0" -newer "$T/resources.ap_")" ]; then
  exit 0
fi
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
packages=()
res_args=()
for scope in main test; do
  out="$T/classes"; [ "$scope" = test ] && out="$T/test-classes"
  for aar in "$T/aars/$scope"/*.aar; do
    name=$(basename "$aar" .aar)
    # The test folder repeats the runtime AARs: those are unpacked once, for main.
    if [ "$scope" = test ] && [ -e "$T/aars/main/$name.aar" ]; then continue; fi
    dir="$T/aar-x/$name"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      # aapt (v1) reads framework-res of API 29 and the older resource syntax only.
      find "$dir/res" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v([3-9][0-9]|[0-9]{3})' -exec rm -rf {} +
      find "$dir/res" -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's# android:lStar="[^"]*"##g' -e '/<attr name="android:lStar"\/>/d' {} +
      res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" -J "$T/generated-sources/r" \
  -F "$T/resources.ap_" -S src/main/res "${res_args[@]}"
# The app's own R is src/main/java/.../R.java (res/values/public.xml pins its ids).
rm -f "$T/generated-sources/r/com/sylerix/native_app/R.java"
core_r="$T/generated-sources/r/androidx/core/R.java"
if [ -f "$core_r" ] && ! grep -q ColorStateListItem_android_lStar "$core_r"; then
  value=$(sed -n 's/.*int ColorStateListItem_lStar *= *\([0-9]*\);.*/\1/p' "$core_r" | head -1)
  sed -i "0,/public static int ColorStateListItem_lStar/s//public static int ColorStateListItem_android_lStar = ${value};\n        &/" "$core_r"
fi
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.sylerix.native_app
PROPS
