#!/usr/bin/env bash
# Android build steps that Maven has no plugin for. pom.xml runs it in generate-sources, after
# maven-dependency-plugin has copied the AARs to target/aar/main and target/aar/test. It
#  1. unpacks each AAR's classes.jar (and libs/*.jar) into target/classes (main) or
#     target/test-classes (test), so javac, kotlinc and surefire see them with no class path setup;
#  2. links src/main/res and the AARs' res/ into one resource table with Debian's aapt; ids of our
#     own resources are pinned by src/main/res/values/public.xml to match the hand-written R.java;
#     the libraries' R classes (androidx.core.R, androidx.compose.ui.R, ...) are generated and compiled;
#  3. writes com/android/tools/test_config.properties, where Robolectric finds the resource apk.
# Needs: apt-get install aapt android-framework-res unzip
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
A=$T/android
PKG=io.github.ixveren.jiarenxia.guardian
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK" ]; then
  echo "android-prep.sh: needs Debian's aapt: apt-get install aapt android-framework-res" >&2
  exit 1
fi
rm -rf "$A"
mkdir -p "$A/gen" "$T/classes" "$T/test-classes/com/android/tools"

# framework-res.apk is API 29: android: attributes it lacks (e.g. android:lStar) cannot be linked
aapt dump resources "$FRAMEWORK" | grep -o 'android:attr/[A-Za-z0-9_]*' | sed 's#.*/##' | sort -u > "$A/api29-attrs.txt"

RES=()   # -S arguments for the libraries' resources
PKGS=()  # packages of libraries that have an R class
for scope in main test; do
  out=$T/classes
  if [ $scope = test ]; then out=$T/test-classes; fi
  for aar in "$T"/aar/$scope/*.aar; do
    d=$A/aar/$(basename "$aar" .aar)
    mkdir -p "$d"
    unzip -qo "$aar" classes.jar 'libs/*.jar' 'res/*' R.txt AndroidManifest.xml -d "$d" 2>/dev/null || true
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
    done
    if [ -s "$d/R.txt" ]; then
      PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
    fi
    if [ -d "$d/res" ]; then
      # resources for API 30+ only vary values that also exist unqualified: drop them
      for r in "$d"/res/*-v*; do
        v=${r##*-v}
        if [[ $v =~ ^[0-9]+$ ]] && ((v > 29)); then rm -rf "$r"; fi
      done
      for xml in "$d"/res/values*/*.xml; do
        [ -f "$xml" ] || continue
        # aapt (v1) does not know aapt2's <id name="x"/> shorthand
        sed -i 's#<id name="\([^"]*\)"[^>]*/>#<item name="\1" type="id"/>#g' "$xml"
        # ... nor android: attributes newer than API 29 in <declare-styleable>
        for x in $(grep -o '<attr name="android:[A-Za-z0-9_]*"' "$xml" | sed 's/.*://;s/"//' | sort -u | grep -vxFf "$A/api29-attrs.txt" || true); do
          sed -i "/<attr name=\"android:$x\"/d" "$xml"
        done
      done
      RES+=(-S "$d/res")
    fi
  done
done

# Robolectric registers activities, services and receivers from the apk's manifest. The test apk
# also declares the host activity of compose ui-test's createComposeRule() (what ui-test-manifest adds).
# aapt (v1, API 29) does not know the foreground service type specialUse (API 34): it is dropped.
sed -e 's#</application>#    <activity android:name="androidx.activity.ComponentActivity" android:exported="true" />\n    </application>#' \
  -e 's# android:foregroundServiceType="specialUse"##' \
  src/main/AndroidManifest.xml > "$A/AndroidManifest.xml"

aapt package -f --auto-add-overlay -I "$FRAMEWORK" \
  -M "$A/AndroidManifest.xml" -S src/main/res "${RES[@]}" \
  -F "$A/resources.ap_" -m -J "$A/gen" --extra-packages "$(IFS=:; echo "${PKGS[*]}")"

# Our R.java is hand-written with fixed ids: drop aapt's copy, compile only the libraries' R classes
rm -r "$A/gen/${PKG//.//}"
javac -nowarn -d "$T/classes" $(find "$A/gen" -name R.java)

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$A/AndroidManifest.xml
android_resource_apk=$A/resources.ap_
android_custom_package=$PKG
PROPS
