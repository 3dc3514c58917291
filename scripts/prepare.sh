#!/usr/bin/env bash
# Build step run by Maven (generate-sources):
#  1. puts the classes of each AAR in target/aars into target/classes, and keeps its res/ for aapt
#     (Robolectric's AARs from target/test-aars go into target/test-classes);
#  2. copies src/main/java less the files listed in build-excludes.txt into target/build-src, and stubs/java
#     less the stubs/java/ entries of that list into target/build-stubs;
#  3. compiles src/main/res with Debian's aapt into target/resources.ap_ and writes R.java for the app's
#     packages and the libraries' packages into target/generated-sources/r.
set -euo pipefail
T=${BUILD_DIR:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

mkdir -p $T/classes $T/aar-res
for aar in target/aars/*.aar; do
  name=$(basename "$aar" .aar)
  stamp=$T/aar-res/$name.done
  [ -f "$stamp" -a "$stamp" -nt "$aar" ] && continue
  tmp=$T/aar-tmp/$name; rm -rf "$tmp"; mkdir -p "$tmp"
  unzip -q -o "$aar" -d "$tmp"
  for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -qq -o "$jar" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'module-info.class' -d $T/classes 2>/dev/null || [ $? -eq 11 ]; }
  done
  rm -rf "$T/aar-res/$name"; mkdir -p "$T/aar-res/$name"
  [ -d "$tmp/res" ] && [ -n "$(ls -A "$tmp/res")" ] && cp -r "$tmp/res" "$T/aar-res/$name/res"
  sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -1 > "$T/aar-res/$name/package"
  rm -rf "$tmp"; touch "$stamp"
done

mkdir -p $T/test-classes
for aar in target/test-aars/*.aar; do
  unzip -qq -o -p "$aar" classes.jar > $T/test-aar.jar && { unzip -qq -o $T/test-aar.jar -d $T/test-classes || [ $? -eq 11 ]; }
done
rm -f $T/test-aar.jar

rm -rf $T/build-src; mkdir -p $T/build-src
{ grep -v '^#' build-excludes.txt || true; } | sed '/^$/d' > $T/build-excludes.lst
grep -v '^stubs/java/' $T/build-excludes.lst > $T/src-excludes.lst || true
{ grep '^stubs/java/' $T/build-excludes.lst || true; } | sed 's#^stubs/java/##' > $T/stub-excludes.lst
tar -C src/main/java -cf - -X $T/src-excludes.lst . | tar -C $T/build-src -xf -
rm -rf $T/build-stubs; mkdir -p $T/build-stubs
tar -C stubs/java -cf - -X $T/stub-excludes.lst . | tar -C $T/build-stubs -xf -

python3 scripts/aar_res_fix.py $T/aar-res
R=$T/generated-sources/r; rm -rf $R; mkdir -p $R
pkgs=$(grep -v '^#' src/main/r-packages.txt | sed '/^$/d' | tr '\n' ':')
resdirs=(-S src/main/res)
for d in $T/aar-res/*/; do
  if [ -d "$d/res" ]; then resdirs+=(-S "$d/res"); pkgs="$pkgs$(cat "$d/package"):"; fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${resdirs[@]}" -A src/main/assets \
  -I $FRAMEWORK -J $R -F $T/resources.ap_ --extra-packages "${pkgs%:}"

# Robolectric reads the resources, manifest and assets from the test class path
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.norrivan.presentation
PROPS
