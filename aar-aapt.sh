#!/bin/bash
# Called by exec-maven-plugin in generate-sources.  $1 = target dir, $2 = src/main dir.
set -euo pipefail
T=$1; SRC=$2
AAPT=${AAPT:-aapt}
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/aar/res"

unpack_classes() { # $1 aar dir, $2 dest
  local j
  for j in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$2"
  done
  rm -rf "$2/module-info.class" "$2/META-INF/versions" "$2/META-INF/MANIFEST.MF"
  return 0
}
# explode each copied .aar once into target/aar/x/<name>/
for f in "$T"/aar/all/*.aar; do
  name=$(basename "$f" .aar); d="$T/aar/x/$name"
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"; fi
  if [ -f "$T/aar/main/$name.aar" ]; then unpack_classes "$d" "$T/classes"
  else unpack_classes "$d" "$T/test-classes"; fi
done

# public android: attrs that this framework-res.apk knows (API 29 for Debian's)
KNOWN="$T/aar/framework-attrs.txt"
[ -s "$KNOWN" ] || "$AAPT" dump resources "$FRAMEWORK" 2>/dev/null \
  | sed -n 's/.*spec resource 0x0101[0-9a-f]* android:attr\/\([A-Za-z0-9_]*\): flags=0x40000000.*/\1/p' > "$KNOWN"

# resources: app first (wins), then each main AAR's res/; library packages for R
export KNOWN; S_ARGS=(-S "$SRC/res"); PKGS=()
for f in "$T"/aar/main/*.aar; do
  d="$T/aar/x/$(basename "$f" .aar)"
  [ -f "$d/AndroidManifest.xml" ] && PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  # aapt v1 (Android 10) fixes: <id name=".."/> shorthand -> <item type="id">; drop -v30+ folders
  # (framework-res.apk is API 29: android:lStar etc. are unknown there); a styleable's unknown
  # android:X becomes a local attr android_X so the R field Styleable_android_X still exists
  # (androidx.core reads ColorStateListItem_android_lStar on SDK>=31); unknown <item name="android:X"> dropped
  r="$T/aar/res/$(basename "$d")"; rm -rf "$r"; cp -r "$d/res" "$r"; export R_DIR="$r"
  find "$r" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])(-.*)?$' -exec rm -rf {} +
  find "$r" -path '*/values*/*.xml' -exec perl -0777 -pi -e '
      BEGIN { local $/ = "\n"; open my $k, "<", $ENV{KNOWN} or die; %ok = map { chomp; ($_ => 1) } <$k>; }
      s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
      s{<dimen name="([^"]+)">([^<]*%)</dimen>}{<item name="$1" type="dimen">$2</item>}g;
      s{<attr (?:format="[^"]*"\s+)?name="android:(\w+)"(?:\s+format="[^"]*")?\s*/>}{<attr name="android:$1"/>}g;
      s{<attr name="android:(\w+)"\s*/>}{$ok{$1} ? $& : $seen{$1}++ ? "<attr name=\"android_$1\"/>"
          : "<attr name=\"android_$1\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>"}ge;
      s/\s*<item name="android:(\w+)"\s*(\/>|>.*?<\/item>)/$ok{$1} ? $& : ""/gse;' {} +
  # aapt2 accepts forward references @id/x before x is declared; aapt v1 needs @+id/x
  find "$r" -name '*.xml' ! -path '*/values*' -exec perl -pi -e 's/="\@id\//="\@+id\//g' {} +
  # aapt2-only <macro name="m">value</macro> (material 1.6+): inline every @macro/m, drop the definitions
  if grep -rqs '<macro ' "$r"/values*; then
    find "$r" -name '*.xml' -exec perl -0777 -pi -e '
      BEGIN { local $/; for my $f (glob($ENV{R_DIR}."/values*/*.xml")) { open my $h, "<", $f or die;
              my $t = <$h>; $m{$1} = $2 while $t =~ m{<macro name="([^"]+)">\s*(.*?)\s*</macro>}gs; } }
      s#\s*<macro name="[^"]+">.*?</macro>##gs; s{\@macro/([\w.]+)}{exists $m{$1} ? $m{$1} : die "macro $1"}ge;' {} +
  fi
  S_ARGS+=(-S "$r")
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
[ -d "$SRC/assets" ] && A_ARGS=(-A "$SRC/assets") || A_ARGS=()
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$SRC/AndroidManifest.xml" | head -1)
# R_MODE=aapt -> aapt --extra-packages (full R.java copy per AAR package, slow); default stubs
[ "${R_MODE:-stubs}" = aapt ] && X_ARGS=(--extra-packages "$EXTRA") || X_ARGS=()
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
"$AAPT" package -f -m --auto-add-overlay \
  -M "$SRC/AndroidManifest.xml" "${S_ARGS[@]}" "${A_ARGS[@]}" \
  -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" -F "$T/app.ap_" \
  "${X_ARGS[@]}" --output-text-symbols "$T"
if [ "${R_MODE:-stubs}" != aapt ]; then
  APP_R="$T/generated-sources/r/${APP_PKG//.//}/R.java"
  sed -i 's/public static final class /public static class /' "$APP_R"
  TYPES=$(sed -n 's/^    public static class \([a-z_]*\) {.*/\1/p' "$APP_R")
  for p in ${EXTRA//:/ }; do
    [ "$p" = "$APP_PKG" ] && continue
    mkdir -p "$T/generated-sources/r/${p//.//}"
    { echo "package $p;"; echo "/** Generated: ids live in $APP_PKG.R (see aar-aapt.sh). */"
      echo "public final class R { private R() {}"
      for t in $TYPES; do echo "  public static final class $t extends $APP_PKG.R.$t {}"; done
      echo "}"; } > "$T/generated-sources/r/${p//.//}/R.java"
  done
fi
echo "aapt: $(( ${#S_ARGS[@]} / 2 )) res dirs, R mode ${R_MODE:-stubs}, library packages: $EXTRA"
