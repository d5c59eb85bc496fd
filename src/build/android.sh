#!/usr/bin/env bash
# Run by the build (generate-sources): puts every AAR's classes on the class path and builds the
# app's resources with Debian's aapt, with the AndroidX R classes that the AARs' own classes use.
set -euo pipefail
t=target
rm -rf "$t/aar" "$t/r"
mkdir -p "$t/aar" "$t/r" "$t/classes" "$t/test-classes/com/android/tools"
overlays=()
packages=()
for f in "$t"/aars/test/*.aar; do
  name=$(basename "$f" .aar)
  # Main AARs go to the main class path, the test-only ones to the test class path.
  out="$t/test-classes"
  [ -f "$t/aars/main/$name.aar" ] && out="$t/classes"
  d="$t/aar/$name"
  unzip -qo "$f" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  if [ -d "$d/res" ]; then
    # aapt 1 and API 29's framework know neither <id name> nor android:lStar.
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
      -e 's|<attr name="android:lStar"\s*/>|<attr name="android_lStar" format="float"/>|g' {} +
    overlays+=(-S "$d/res")
  fi
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${overlays[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets \
  -F "$t/app.ap_" -J "$t/r" --extra-packages "$(IFS=:; echo "${packages[*]}")"
# R.java of the app is the project's own, with its fixed ids.
rm "$t/r/lol/vidya/hello/R.java"
javac -nowarn -d "$t/classes" $(find "$t/r" -name '*.java')
here=$(pwd)
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$here/src/main/AndroidManifest.xml
android_resource_apk=$here/$t/app.ap_
android_merged_assets=$here/src/main/assets
android_custom_package=lol.vidya.hello
PROPS
