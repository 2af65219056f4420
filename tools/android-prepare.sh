#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources). Usage: android-prepare.sh BASEDIR BUILD_DIR JAVA_HOME
#  - apt-installs Debian's aapt + android-framework-res (API 29) + unzip when missing (root, as on CI)
#  - explodes the AARs copied to target/android/aars/<scope>/: classes.jar + libs/*.jar of main AARs
#    -> target/classes, of test AARs -> target/test-classes; patches their res/ for aapt v1
#  - aapt: app + AAR res -> target/android/resources.ap_, R.java for the app and every AAR package,
#    compiled into target/classes
#  - writes target/test-classes/com/android/tools/test_config.properties (Robolectric, binary resources)
#  - relocates the Kotlin Android Extensions compiler plugin (see RelocateKotlinPlugin.java)
set -euo pipefail
BASE=$1 OUT=$2 JHOME=$3
AND="$OUT/android"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
MANIFEST="$BASE/src/main/AndroidManifest.xml"
RES="$BASE/src/main/res"
log() { echo "[android-prepare] $*"; }

if ! command -v aapt >/dev/null 2>&1 || [ ! -f "$FRAMEWORK" ] || ! command -v unzip >/dev/null 2>&1; then
  if [ "$(id -u)" = 0 ] && command -v apt-get >/dev/null 2>&1; then
    log "installing aapt android-framework-res unzip with apt-get (log: $AND/apt.log)"
    mkdir -p "$AND"
    export DEBIAN_FRONTEND=noninteractive
    { apt-get update -q && apt-get install -y -q --no-install-recommends aapt android-framework-res unzip; } \
      >"$AND/apt.log" 2>&1 || { cat "$AND/apt.log" >&2; exit 1; }
  else
    echo "needed: sudo apt-get install aapt android-framework-res unzip" >&2; exit 1
  fi
fi
mkdir -p "$AND/exploded" "$OUT/classes" "$OUT/test-classes"

# Make an AAR's res/ acceptable to aapt v1 (AARs are written for aapt2)
fix_res() {
  [ -d "$1" ] || return 0
  # <id name=".."/> is aapt2 shorthand; aapt v1 refuses a format on an android:* attr it already knows
  find "$1" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
  # aapt2 accepts "@id/x" before x is declared; aapt v1 needs "@+id/x"
  find "$1" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
}
explode() {   # AAR -> $AND/exploded/<name> (once), prints the dir
  local dir="$AND/exploded/$(basename "$1" .aar)"
  if [ ! -f "$dir/.done" ] || [ "$1" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$1" -d "$dir"; fix_res "$dir/res"; touch "$dir/.done"
  fi
  echo "$dir"
}
unpack_classes() {  # exploded dir, class dir
  local jar
  for jar in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -q -o "$jar" -d "$2" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' \
      'module-info.class' || [ $? -eq 11 ]   # 11: nothing to extract
  done
}
# kotlinc 1.7 crashes on .kotlin_module files of metadata >= 1.9 (androidx.test:monitor 1.8.0): drop them
# (classes stay usable; only Kotlin top-level functions of those modules become invisible)
prune_kotlin_modules() {
  local f v
  for f in "$1"/META-INF/*.kotlin_module; do
    [ -f "$f" ] || continue
    v=($(od -An -tu4 --endian=big -j4 -N8 "$f"))
    if [ "${v[0]}" -gt 1 ] || [ "${v[1]}" -gt 8 ]; then rm -f "$f"; log "dropped $(basename "$f") (metadata ${v[0]}.${v[1]})"; fi
  done
}

APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
RES_ARGS=() NMAIN=0 NTEST=0
# the app was once several modules, each with its own R: all of them are made from the one res/ tree
PKGS=(g3.videov2.module.uihome g3.videov2.module.toolsvideo g3.gifphoto.modulelistphotovideogif
  g3.bip.screenrecordermodule g3.videov2.module.selectvideo g3.module.pickimage g3.module.cropmagic
  g3.moduleadsmanager videotogif.gifconverter lib.mystyle butterknife)
rm -rf "$AND/assets"; mkdir -p "$AND/assets"
for scope in compile provided system runtime test; do
  for aar in "$AND/aars/$scope"/*.aar; do
    [ -f "$aar" ] || continue
    dir=$(explode "$aar")
    if [ "$scope" = test ]; then unpack_classes "$dir" "$OUT/test-classes"; NTEST=$((NTEST+1)); continue; fi
    unpack_classes "$dir" "$OUT/classes"; NMAIN=$((NMAIN+1))
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then RES_ARGS+=(-S "$dir/res"); fi
    if [ -d "$dir/assets" ]; then cp -r "$dir/assets/." "$AND/assets/"; fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    if [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ]; then PKGS+=("$pkg"); fi
  done
done
prune_kotlin_modules "$OUT/classes"; prune_kotlin_modules "$OUT/test-classes"
if [ -d "$BASE/src/main/assets" ]; then cp -r "$BASE/src/main/assets/." "$AND/assets/"; fi
log "$NMAIN main AARs, $NTEST test AARs unpacked"

STAMP="$AND/aapt.stamp"
if [ -f "$STAMP" ] && [ -f "$AND/resources.ap_" ] && [ -f "$OUT/classes/${APP_PKG//.//}/R.class" ] \
   && [ -z "$(find "$MANIFEST" "$RES" "$AND/exploded" "$BASE/pom.xml" -newer "$STAMP" -print -quit)" ]; then
  log "resources unchanged, aapt skipped"
else
  rm -rf "$AND/r-src" "$AND/resources.ap_"; mkdir -p "$AND/r-src"
  # -S: first wins; app first, then AARs (alphabetical)
  aapt package -f -m --auto-add-overlay --no-version-vectors -M "$MANIFEST" -S "$RES" "${RES_ARGS[@]}" \
    -A "$AND/assets" -I "$FRAMEWORK" --extra-packages "$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)" \
    -J "$AND/r-src" -F "$AND/resources.ap_"
  find "$AND/r-src" -name R.java > "$AND/r-sources.txt"
  "$JHOME/bin/javac" -nowarn -encoding UTF-8 -source 8 -target 8 -Xlint:-options -d "$OUT/classes" @"$AND/r-sources.txt"
  log "aapt: $(wc -l < "$AND/r-sources.txt") R classes compiled, $AND/resources.ap_ written"
  touch "$STAMP"
fi

mkdir -p "$OUT/test-classes/com/android/tools"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_merged_assets=$AND/assets
android_resource_apk=$AND/resources.ap_
android_custom_package=$APP_PKG
EOF

KAE_IN=$(ls "$AND"/kotlin-plugins/kotlin-android-extensions-*.jar | grep -v relocated | head -1)
KAE_OUT="$AND/kotlin-plugins/kotlin-android-extensions-relocated.jar"
if [ ! -f "$KAE_OUT" ] || [ "$KAE_IN" -nt "$KAE_OUT" ]; then
  "$JHOME/bin/java" "$BASE/tools/RelocateKotlinPlugin.java" "$KAE_IN" "$KAE_OUT"
  log "relocated $(basename "$KAE_IN")"
fi
