#!/bin/sh
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied
# into target/dependency, puts their classes on the class paths, and links the app's and the AARs'
# resources with aapt into R.java and target/resources.ap_ (the APK Robolectric loads).
set -eu
T=$PWD/target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar/ids/values" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
res= dirs= pkgs=
for aar in "$T"/dependency/*/*.aar; do
  scope=$(basename "$(dirname "$aar")")
  dir=$T/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  out=$T/classes; [ "$scope" = test ] && out=$T/test-classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*'
  done
  [ "$scope" = test ] && continue
  if [ -d "$dir/res" ]; then
    # aapt (v1) refuses <id name=".."/> and a format on android: attrs, which newer AARs hold.
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i \
      -e 's|<id name="\([^"]*\)" */>|<item type="id" name="\1"/>|g' \
      -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' {} +
    res="$res -S $dir/res" dirs="$dirs $dir/res"
  fi
  if [ -s "$dir/R.txt" ]; then
    pkgs="$pkgs:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
  fi
done
# Some layouts use @id/x before any @+id/x declares it: declare every such id once.
grep -rhoE '@\+id/[A-Za-z0-9_]+' src/main/res $dirs | cut -d/ -f2 | sort -u |
  awk 'BEGIN { print "<resources>" } { print "  <item type=\"id\" name=\"" $0 "\"/>" } END { print "</resources>" }' \
  > "$T/aar/ids/values/ids.xml"
aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $res -S "$T/aar/ids" \
  -A src/main/assets --extra-packages "${pkgs#:}" -J "$T/generated-sources/r" -F "$T/resources.ap_"
echo "android_resource_apk=$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
