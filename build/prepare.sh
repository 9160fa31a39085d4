#!/usr/bin/env bash
# Unpacks the AARs on the class path, makes R and the resource APK with aapt, and writes
# Robolectric's test_config.properties. Run by Maven (antrun) in generate-sources.
set -euo pipefail
fwres="$1"
root=$(pwd)
t="$root/target"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
unpack() { # aar-path dest-classes-dir
  local aar="$1" out="$2" d
  d="$t/aar/$(basename "$aar" .aar)"
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"
    (cd "$d" && jar xf "$aar" classes.jar libs res assets AndroidManifest.xml R.txt 2>/dev/null || true)
    if [ -d "$d/res" ]; then # forms that aapt 1 does not read
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
    touch "$d/.done"
  fi
  if [ ! -f "$out/.aar-$(basename "$aar")" ]; then
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && (cd "$out" && jar xf "$j")
    done
    rm -rf "$out/META-INF"
    touch "$out/.aar-$(basename "$aar")"
  fi
  echo "$d"
}
IFS=':' read -r -a main <<< "$(cat "$t/aars.txt")"
IFS=':' read -r -a all <<< "$(cat "$t/test-aars.txt")"
res=(); pkgs=()
for a in "${main[@]}"; do
  [ -n "$a" ] || continue
  d=$(unpack "$a" "$t/classes")
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for a in "${all[@]}"; do
  [ -n "$a" ] || continue
  case ":$(cat "$t/aars.txt"):" in *":$a:"*) continue;; esac
  unpack "$a" "$t/test-classes" > /dev/null
done
assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$fwres" \
  -S src/main/res "${res[@]}" "${assets[@]}" --custom-package OnlineTV.iptv \
  --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/resources.ap_"
{
  echo "android_merged_manifest=$root/src/main/AndroidManifest.xml"
  echo "android_resource_apk=$t/resources.ap_"
  echo "android_custom_package=OnlineTV.iptv"
  if [ -d src/main/assets ]; then echo "android_merged_assets=$root/src/main/assets"; fi
} > "$t/test-classes/com/android/tools/test_config.properties"
