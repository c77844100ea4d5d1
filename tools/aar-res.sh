#!/usr/bin/env bash
# Runs from `mvn` (exec-maven-plugin, phase generate-sources), after
# maven-dependency-plugin:copy-dependencies has copied every AAR into
# target/aar-files/<scope>/ (useSubDirectoryPerScope).
#  1. unpack each AAR into target/aar/<name>/
#  2. unzip its classes.jar (and libs/*.jar) into target/classes (compile/runtime
#     scope) or target/test-classes (test scope), since Maven never puts an AAR
#     on a class path
#  3. run Debian's aapt over src/main/res + every AAR's res/, generating R.java
#     for the app package and (--extra-packages) for every library package,
#     plus a resources apk for Robolectric
#  4. write com/android/tools/test_config.properties for Robolectric
# Usage: aar-res.sh <basedir> <build dir> <framework-res.apk>
set -euo pipefail
BASEDIR=$(cd "$1" && pwd)
TARGET=$2
FRAMEWORK_RES=${3:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}

command -v "$AAPT" >/dev/null 2>&1 || { echo "aar-res.sh: no aapt; run: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "aar-res.sh: no $FRAMEWORK_RES; run: apt-get install -y android-framework-res" >&2; exit 1; }

MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
RES=$BASEDIR/src/main/res
ASSETS=$BASEDIR/src/main/assets
AARFILES=$TARGET/aar-files
EXPLODED=$TARGET/aar
GEN=$TARGET/generated-sources/r
APK=$TARGET/robolectric/resources.ap_
CLASSES=$TARGET/classes
TEST_CLASSES=$TARGET/test-classes
CONFIG=$TEST_CLASSES/com/android/tools/test_config.properties
STAMP=$EXPLODED/.done

# Up to date? (nothing newer than the stamp among the inputs, and outputs present)
if [ -f "$STAMP" ] && [ -f "$APK" ] && [ -f "$CONFIG" ] && [ -d "$GEN" ] && [ -d "$CLASSES/android/support" ] \
   && [ -z "$(find "$MANIFEST" "$RES" "$AARFILES" "$BASEDIR/pom.xml" "$0" -newer "$STAMP" 2>/dev/null | head -1)" ]; then
  echo "aar-res.sh: up to date"
  exit 0
fi

rm -rf "$EXPLODED" "$GEN"
mkdir -p "$EXPLODED" "$GEN" "$CLASSES" "$TEST_CLASSES" "$(dirname "$APK")" "$(dirname "$CONFIG")"

res_args=()
pkgs=()
for scope_dir in "$AARFILES"/*/; do
  scope=$(basename "$scope_dir")
  for aar in "$scope_dir"*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$EXPLODED/$name
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    case "$scope" in
      test) dest=$TEST_CLASSES ;;
      *)    dest=$CLASSES ;;
    esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      # skip META-INF/ (only *.version markers); support-v4's classes.jar has nothing else
      # (no "unzip -Z1 | grep -q" pipes: with pipefail, grep -q's early exit SIGPIPEs unzip)
      names=$(unzip -Z1 "$jar")
      grep -qv '^META-INF/' <<<"$names" || continue
      if grep -q '^META-INF/.' <<<"$names"; then
        unzip -q -o "$jar" -d "$dest" -x 'META-INF/*'
      else
        unzip -q -o "$jar" -d "$dest"
      fi
    done
    [ "$scope" = test ] && continue          # test AARs: classes only
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    has_res=no
    if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f | head -1)" ]; then
      has_res=yes
      res_args+=(-S "$dir/res")
    fi
    # a library whose R.txt is non-empty references its own R class
    if [ "$has_res" = yes ] || [ -s "$dir/R.txt" ]; then
      pkgs+=("$pkg")
    fi
  done
done

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
asset_args=()
[ -d "$ASSETS" ] && asset_args=(-A "$ASSETS")

echo "aar-res.sh: aapt with ${#res_args[@]} args of library res, extra packages: $extra"
# the first -S wins; later ones are overlays (--auto-add-overlay adds what the base lacks)
"$AAPT" package -f -m \
  -M "$MANIFEST" \
  -S "$RES" "${res_args[@]}" \
  "${asset_args[@]}" \
  -I "$FRAMEWORK_RES" \
  --auto-add-overlay \
  --extra-packages "$extra" \
  -J "$GEN" \
  -F "$APK"

cat > "$CONFIG" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$(grep -o 'package="[^"]*"' "$MANIFEST" | head -1 | cut -d'"' -f2)
PROPS
[ -d "$ASSETS" ] && echo "android_merged_assets=$ASSETS" >> "$CONFIG"
touch "$STAMP"
echo "aar-res.sh: wrote $APK, R.java under $GEN, $CONFIG"
