#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes onto the class path, res for aapt), runs aapt over the app's res
# and the AARs' res to make R classes, and writes Robolectric's test_config.properties.
# Called by Maven (pom.xml, generate-sources) as: prepare-android.sh BASEDIR TARGET FRAMEWORK_RES_APK
set -euo pipefail
base=$1 target=$2 framework=$3
res_args=() packages=(com.xy.lib)
for scope in main test; do
  dir=$target/aar/$scope
  [ -d "$dir" ] || continue
  out=$target/classes; [ "$scope" = test ] && out=$target/test-classes
  mkdir -p "$out"
  for aar in "$dir"/*.aar; do
    [ -e "$aar" ] || continue
    x=${aar%.aar}
    if [ ! -d "$x" ] || [ "$aar" -nt "$x" ]; then rm -rf "$x"; mkdir -p "$x"; unzip -qo "$aar" -d "$x"; fi
    for jar in "$x"/classes.jar "$x"/libs/*.jar; do
      [ -e "$jar" ] || continue
      unzip -qo "$jar" -x 'META-INF/*' -d "$out" || [ $? -eq 11 ]   # 11: the jar has no META-INF
    done
    if [ "$scope" = main ]; then
      [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ] && res_args+=(-S "$x/res")
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n 1)
      [ -n "$pkg" ] && [ -f "$x/R.txt" ] && [ -s "$x/R.txt" ] && packages+=("$pkg")
    fi
  done
done
mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${res_args[@]}" -A "$base/src/main/assets" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
cfg=$target/test-classes/com/android/tools
mkdir -p "$cfg"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\n' \
  "$target/resources.ap_" "$base/src/main/AndroidManifest.xml" "$base/src/main/assets" \
  > "$cfg/test_config.properties"
