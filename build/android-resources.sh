#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources): unpacks the AARs that the dependency plugin
# copied into target/aar/{main,test}, makes R and the resource apk with aapt from src/main/res and
# the AARs' resources, puts the main AARs' classes into target/classes and the test ones into
# target/aar/test-classes, and writes the file through which Robolectric finds the manifest and
# the resource apk.
set -euo pipefail
framework_res=$1
t=target
rm -rf "$t/aar/unpacked" "$t/aar/test-classes" "$t/generated-sources/r"
mkdir -p "$t/aar/unpacked" "$t/aar/test-classes" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res_args=()
packages=()
for kind in main test; do
  for aar in "$t/aar/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    d="$t/aar/unpacked/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$d"
    classes_dir="$t/classes"
    [ "$kind" = main ] || classes_dir="$t/aar/test-classes"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$classes_dir" -x 'META-INF/*'
    [ "$kind" = main ] || continue
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    if [ -d "$d/res" ]; then
      # aapt1 reads no <id name="x"/>, the form aapt2 writes
      find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
      res_args+=(-S "$d/res")
    fi
  done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework_res" \
  -S src/main/res "${res_args[@]}" --extra-packages "$extra" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.mivolix.prezencam
PROPS
