#!/usr/bin/env bash
# Run by Maven (antrun, phase generate-sources) after maven-dependency-plugin has copied every
# AAR of the dependency closure to target/aar-files/<groupId>.<artifactId>.aar.
#  1. unpacks each AAR to target/aar/<name>/ (classes.jar, libs/*.jar, AndroidManifest.xml, res/)
#  2. merges all AAR classes into target/classes, which Maven puts on the compile and test class path
#  3. runs Debian's aapt (Android 10) over all AAR res/ dirs: R.java for every AAR package
#     (--extra-packages) + a resources apk, and compiles the R classes into target/classes
#  4. writes com/android/tools/test_config.properties so Robolectric loads that apk
#     (without it: no manifest -> ActivityScenario can't resolve the activity, no library resources)
# The app's own src/main/res goes first, so its R (the manifest's package) is made too.
# Needs: unzip, javac, aapt, /usr/share/android-framework-res/framework-res.apk
set -euo pipefail
cd "$(dirname "$0")"
T=target
FW=/usr/share/android-framework-res/framework-res.apk
MANIFEST=src/main/AndroidManifest.xml

stamp="$T/aar/.stamp"
if [ -f "$stamp" ] && [ -z "$(find "$T/aar-files" "$MANIFEST" "$0" src/main/res -newer "$stamp" -print -quit)" ]; then
  exit 0   # nothing changed since the last run
fi
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

res_args=(-S src/main/res); pkgs=()
for f in "$T"/aar-files/*.aar; do
  d="$T/aar/$(basename "$f" .aar)"
  # unzip exit code 11 = a pattern matched nothing (no libs/, no res/): fine
  unzip -qq -o "$f" classes.jar 'libs/*' AndroidManifest.xml 'res/*' -d "$d" 2>/dev/null || [ $? -eq 11 ]
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -qq -o "$j" -x 'META-INF/MANIFEST.MF' 'module-info.class' -d "$T/classes" 2>/dev/null || [ $? -eq 11 ]
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt 1 does not know the <id name=".."/> shorthand that aapt2-built AARs use
    { grep -rlZ '<id ' "$d/res" || true; } | xargs -0r sed -i -E 's#<id name="([^"]+)"\s*/>#<item name="\1" type="id"/>#g'
    # framework resources newer than the Android 10 framework-res.apk that aapt links against:
    #  android:lStar (API 31) in androidx.core's ColorStateListItem styleable -> dropped
    #  @android:color/system_* (API 31/34 dynamic colours, material3 values-v31/-v34) -> fixed grey
    { grep -rlZ -e 'android:lStar' -e '@android:color/system_' "$d/res" || true; } | xargs -0r sed -i -E \
      -e '/<attr name="android:lStar"\s*\/>/d' -e 's#@android:color/system_[a-z0-9_]+#\#ff808080#g'
    res_args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$MANIFEST" "${res_args[@]}" -I "$FW" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$extra"
javac -nowarn -encoding UTF-8 --release 17 -d "$T/classes" $(find "$T/generated-sources/r" -name R.java)

# Robolectric's build-system hook; in binary resources mode the apk alone is enough
# (package name, manifest and resources are all read from it)
echo "android_resource_apk=$PWD/$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
touch "$stamp"
