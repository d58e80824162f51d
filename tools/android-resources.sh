#!/usr/bin/env bash
# Resource step of the Maven build (run by maven-antrun-plugin in generate-sources).
# Input : src/main/AndroidManifest.xml, src/main/res, target/aar-files/*.aar (maven-dependency-plugin)
# Output: target/aars/<group.artifact>/        each AAR unpacked (classes.jar, res/, manifest, ...)
#         target/android/AndroidManifest.xml   merged manifest (app + ComponentActivity for tests)
#         target/android/resources.ap_         binary resources of the app and of every AAR
#         target/android/gen/**/R.java         R classes of every AAR package (the app keeps its own
#                                              src/main/java/com/welvetec/app/R.java, ids pinned in
#                                              res/values/public.xml: aapt2's app R is dropped)
#         target/test-classes/com/android/tools/test_config.properties  (read by Robolectric)
# Needs : Debian packages aapt (for aapt2) and android-framework-res; ANDROID_ALL_JAR (set by the pom)
set -euo pipefail
cd "$(dirname "$0")/.."
BASE=$PWD
OUT=$BASE/target/android
AARS=$BASE/target/aars
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
for f in aapt2 unzip; do command -v $f >/dev/null || { echo "$f missing: apt-get install aapt android-framework-res unzip" >&2; exit 1; }; done
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }
rm -rf "$OUT" "$AARS"; mkdir -p "$OUT/gen" "$OUT/assets" "$OUT/flat" "$AARS"

for aar in "$BASE"/target/aar-files/*.aar; do
  unzip -qo "$aar" -d "$AARS/$(basename "$aar" .aar)"
done

# Merged manifest: ui-test-manifest's AAR declares androidx.activity.ComponentActivity (used by
# createComposeRule()); Robolectric only starts activities that the manifest declares.
sed 's#</application>#    <activity android:name="androidx.activity.ComponentActivity" android:exported="true" />\n    </application>#' \
  src/main/AndroidManifest.xml > "$OUT/AndroidManifest.xml"
APP_PKG=$(grep -o 'package="[^"]*"' src/main/AndroidManifest.xml | head -1 | cut -d'"' -f2)

pkgs=(); overlays=()
for d in "$AARS"/*/; do
  n=$(basename "$d")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" 2>/dev/null | head -1 | cut -d'"' -f2 || true)
  [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && pkgs+=("$p")
  if [ -d "$d/res" ]; then
    aapt2 compile --dir "$d/res" -o "$OUT/flat/$n.zip"
    overlays+=(-R "$OUT/flat/$n.zip")
  fi
done
aapt2 compile --dir src/main/res -o "$OUT/flat/app.zip"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)

link() {
  aapt2 link -o "$OUT/resources.ap_" --manifest "$OUT/AndroidManifest.xml" \
    -I "$FRAMEWORK" "$@" "${overlays[@]}" "$OUT/flat/app.zip" --auto-add-overlay \
    --java "$OUT/gen" --extra-packages "$extra"
}
# Debian's framework-res.apk is API 29; AARs may use newer framework attrs (androidx.core uses
# android:lStar, API 31). aapt2 can't read the API 35 resources.arsc of android-all, so add the
# missing attrs as a small "android" package, with their IDs read from android-all's android.R$attr.
if ! link 2> "$OUT/link.err"; then
  missing=$(grep -o "resource android:attr/[A-Za-z0-9_]* not found" "$OUT/link.err" | cut -d/ -f2 | cut -d' ' -f1 | sort -u)
  [ -n "$missing" ] || { cat "$OUT/link.err" >&2; exit 1; }
  mkdir -p "$OUT/fw-extra/res/values"
  echo '<manifest package="android"/>' > "$OUT/fw-extra/AndroidManifest.xml"
  consts=$(javap -cp "${ANDROID_ALL_JAR:?}" -constants 'android.R$attr')
  {
    echo '<resources>'
    for a in $missing; do
      id=$(echo "$consts" | grep -E " $a = [0-9]+;" | grep -oE '[0-9]+;' | tr -d ';')
      [ -n "$id" ] || { echo "android:attr/$a is not in android-all either" >&2; exit 1; }
      printf '  <attr name="%s"/>\n  <public type="attr" name="%s" id="0x%08x"/>\n' "$a" "$a" "$id"
    done
    echo '</resources>'
  } > "$OUT/fw-extra/res/values/attrs.xml"
  aapt2 compile --dir "$OUT/fw-extra/res" -o "$OUT/fw-extra/res.zip"
  aapt2 link -o "$OUT/fw-extra.apk" --manifest "$OUT/fw-extra/AndroidManifest.xml" "$OUT/fw-extra/res.zip"
  link -I "$OUT/fw-extra.apk"
fi
rm -f "$OUT/gen/${APP_PKG//.//}/R.java"

mkdir -p target/test-classes/com/android/tools
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$OUT/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_merged_assets=$OUT/assets
android_custom_package=$APP_PKG
PROPS
