#!/bin/bash
# Unpacks the AARs, puts their classes on the class path and compiles the app's and the AARs'
# resources with aapt into R classes and the resource apk that Robolectric loads.
set -e
cd "$(dirname "$0")"
T=target
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
S=""; P=""
for f in $T/aars/*.aar; do
  d=$T/aar/$(basename $f .aar)
  mkdir -p $d && unzip -q -o $f -d $d
  [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -d $T/classes -x 'META-INF/*'
  [ -d $d/res ] || continue
  S="$S -S $d/res"
  P="$P:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  $([ -d src/main/assets ] && echo -A src/main/assets) -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages ${P#:}
cat > $T/test-classes/com/android/tools/test_config.properties <<X
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.zenrefen.tomatotimetracker
X
# The Kotlin files in the build (the other versions' .kt files stay out).
mkdir -p $T/kotlin-src && cp src/main/java/com/zenrefen/tomatotimetracker/database/Classification.kt $T/kotlin-src/
