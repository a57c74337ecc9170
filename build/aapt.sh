#!/usr/bin/env bash
# Build-time glue run by exec-maven-plugin in generate-sources, after
# dependency:list has written every AAR's path to target/aars.txt.
#  0. unzip each AAR into target/aars/<groupId.artifactId-version>/
#  1. copy each AAR's classes.jar (+ libs/*.jar) contents into target/classes
#  2. sanitize the AARs' res/ for Debian's aapt (API 29 framework, aapt1 syntax)
#  3. aapt: compile app res/ + all AAR res/ against framework-res.apk into
#     target/resources.ap_, the app's R.java and the symbol table target/R.txt
#  4. R.java for every AAR package from that table (build/gen-r.py)
#  5. com/android/tools/test_config.properties for Robolectric
# usage: aapt.sh <basedir> <targetdir> <app-package> <framework-res.apk>
set -euo pipefail
BASE=$1; TARGET=$2; APP_PKG=$3; FRAMEWORK=$4
HERE=$(cd "$(dirname "$0")" && pwd)
AARS=$TARGET/aars
CLASSES=$TARGET/classes
GEN=$TARGET/generated-sources/r
AAPT=${AAPT:-aapt}
MAX_API=${MAX_API:-29}     # API level of Debian's android-framework-res (Android 10)
# AARs (named groupId.artifactId-version) whose res/ is NOT given to aapt; their R
# class is still written from their R.txt.  Default: the pre-AndroidX support
# library, which an old AAR may drag in (its attrs clash with AndroidX appcompat's;
# Gradle would have jetified it away).
SKIP_RES_REGEX=${SKIP_RES_REGEX:-'^com\.android\.support\.'}
# more packages that need an R class with every symbol of the app (colon-separated),
# e.g. code written under a second application id
EXTRA_R_PACKAGES=${EXTRA_R_PACKAGES:-}

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "missing $FRAMEWORK: apt-get install android-framework-res" >&2; exit 1; }
mkdir -p "$CLASSES" "$AARS"
shopt -s nullglob

# --- 0. unzip AARs (only new or changed ones; drop ones no longer listed) --------
[ -f "$TARGET/aars.txt" ] || { echo "missing $TARGET/aars.txt (dependency:list)" >&2; exit 1; }
KEEP=" "
while read -r line; do
  # "   g:a:aar:v:scope:/abs/path.aar"
  line=${line%% -- *}
  case "$line" in *:aar:*.aar) ;; *) continue ;; esac
  gav=$(echo "$line" | awk '{print $1}')
  f=/${gav#*:/}
  IFS=: read -r g a _t v _rest <<< "$gav"
  name="$g.$a-$v"
  KEEP+="$name "
  d="$AARS/$name"
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"; touch "$d"
    rm -rf "$CLASSES"        # an AAR changed: rebuild target/classes from scratch
    mkdir -p "$CLASSES"
  fi
done < "$TARGET/aars.txt"
for d in "$AARS"/*/; do
  n=$(basename "$d")
  [[ "$KEEP" == *" $n "* ]] || { rm -rf "$d"; rm -rf "$CLASSES"; mkdir -p "$CLASSES"; }
done

# --- 1. AAR classes into target/classes ----------------------------------------
# META-INF/*.kotlin_module files get a per-AAR name so that two AARs with the
# same module-file name do not overwrite each other (kotlinc needs all of them).
# Skipped while nothing changed (step 0 deletes target/classes when an AAR changes).
STAMP=$CLASSES/.aar-classes-unpacked
[ -f "$STAMP" ] || for d in "$AARS"/*/; do
  name=$(basename "$d")
  for j in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -qo "$j" -x 'META-INF/*' -d "$CLASSES" 2>/dev/null || [ $? -eq 11 ]
    tmp=$(mktemp -d)
    unzip -qo "$j" 'META-INF/*.kotlin_module' -d "$tmp" 2>/dev/null || true
    for km in "$tmp"/META-INF/*.kotlin_module; do
      mkdir -p "$CLASSES/META-INF"
      cp "$km" "$CLASSES/META-INF/${name}-$(basename "$j" .jar)-$(basename "$km")"
    done
    rm -rf "$tmp"
  done
done
touch "$STAMP"

# --- 2. sanitize AAR resources ---------------------------------------------------
"$AAPT" dump resources "$FRAMEWORK" 2>/dev/null \
  | grep -E 'android:attr/[A-Za-z0-9_]+:.*\(PUBLIC\)' | grep -oE 'android:attr/[A-Za-z0-9_]+' \
  | sed 's/android:attr\///' | sort -u > "$TARGET/framework-attrs.txt"
rm -rf "$TARGET/aar-res"
RES_AARS=()
for d in "$AARS"/*/; do
  [[ $(basename "$d") =~ $SKIP_RES_REGEX ]] || RES_AARS+=("$d")
done
python3 "$HERE/sanitize-res.py" "$TARGET/framework-attrs.txt" "$MAX_API" "$TARGET/aar-res" "${RES_AARS[@]}"

# --- 3. aapt -----------------------------------------------------------------------
# The app's res/ comes first: aapt gives the first -S folder priority.
RES_ARGS=(-S "$BASE/src/main/res")
for r in "$TARGET"/aar-res/*/res; do RES_ARGS+=(-S "$r"); done
ASSET_ARGS=()
[ -d "$BASE/src/main/assets" ] && ASSET_ARGS=(-A "$BASE/src/main/assets")
rm -rf "$GEN"; mkdir -p "$GEN"
"$AAPT" package -f -m --auto-add-overlay --no-crunch \
  -J "$GEN" \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  -I "$FRAMEWORK" \
  --output-text-symbols "$TARGET" \
  -F "$TARGET/resources.ap_"

# --- 4. R classes ------------------------------------------------------------------
LIBS=()
for d in "$AARS"/*/; do
  [ -s "$d/R.txt" ] || continue
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | sed 's/package="//; s/"//')
  [ -n "$p" ] && LIBS+=("$p=$d/R.txt")
done
IFS=: read -ra XP <<< "$EXTRA_R_PACKAGES"
for p in "${XP[@]}"; do [ -n "$p" ] && LIBS+=("$p=$TARGET/R.txt"); done
python3 "$HERE/gen-r.py" "$TARGET/R.txt" "$GEN" - "${LIBS[@]}"

# --- 5. Robolectric's build-system config ------------------------------------------
CFG=$TARGET/test-classes/com/android/tools
mkdir -p "$CFG"
cat > "$CFG/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$TARGET/resources.ap_
android_custom_package=$APP_PKG
PROPS
