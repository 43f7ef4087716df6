#!/usr/bin/env bash
# Build step run by pom.xml (generate-sources): unpacks the AAR dependencies that
# maven-dependency-plugin copied to $B/aars, puts their classes on the compile
# classpath (target/classes), and makes the R classes with Debian's aapt from
# src/main/res plus the libraries' res/. It also writes Robolectric's test_config.
set -euo pipefail
BASE="$1"; B="$2"
FW=/usr/share/android-framework-res/framework-res.apk
AARS="$B/aars"; UNP="$B/aar-unpacked"; GEN="$B/generated-sources/r"
# stale sources and classes of files taken out of the build must not linger
rm -rf "$B/app-src" "$B/classes" "$GEN"
mkdir -p "$UNP" "$GEN" "$B/classes" "$B/test-classes/com/android/tools"
resdirs=(); pkgs=()
for aar in "$AARS"/*.aar; do
  name=$(basename "$aar" .aar); d="$UNP/$name"
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; (cd "$d" && unzip -qo "$aar")
    if [ -d "$d/res" ]; then
      # aapt 10 (API 29) rejects some newer patterns of library resources
      find "$d/res" -name '*.xml' -print0 | xargs -0 -r sed -i \
        -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#\(<attr name="android:[^"]*"\) format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" name="\(android:[^"]*\)"#<attr name="\1"#g' \
        -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' -e 's# android:lStar="[^"]*"##g'
      find "$d/res" -path '*/layout*' -name '*.xml' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
    fi
    touch "$d/.done"
  fi
  [ -f "$d/classes.jar" ] && (cd "$B/classes" && unzip -qo "$d/classes.jar")
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$B/classes" && unzip -qo "$j"); done
  if [ -d "$d/res" ] && [ -s "$d/R.txt" ]; then
    resdirs+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
mkdir -p "$BASE/src/main/assets" "$BASE/src/main/res"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" -I "$FW" -S "$BASE/src/main/res" "${resdirs[@]}" \
  -A "$BASE/src/main/assets" ${extra:+--extra-packages "$extra"} -J "$GEN" -F "$B/resources.ap_"
cat > "$B/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$B/resources.ap_
android_merged_assets=$BASE/src/main/assets
android_custom_package=com.pelnobex.campusm.keele
P
