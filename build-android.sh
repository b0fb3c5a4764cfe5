#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that copy-dependencies put in target/aars,
# puts their classes where javac and the tests see them, and has Debian's aapt build R and the
# resource apk that Robolectric reads.
set -eu
cd "$(dirname "$0")"
t=target
rm -rf $t/aar $t/test-libs $t/generated-sources/r $t/test-config
mkdir -p $t/aar $t/classes $t/test-libs $t/generated-sources/r $t/test-config/com/android/tools

res_args=()
for aar in $t/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar/$name
  unzip -qo "$aar" -d "$dir"
  case "$name" in
    androidx.test.*) dest=$t/test-libs ;;
    *) dest=$t/classes ;;
  esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
  done
  case "$name" in
    androidx.*) ;;
    *) [ -d "$dir/res" ] && res_args+=(-S "$dir/res") ;;
  esac
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages android.support.compat:android.support.coordinatorlayout:android.support.v7.appcompat:android.support.v7.recyclerview:androidx.core:androidx.coordinatorlayout:com.google.android.gms.common:com.jaredrummler.materialspinner \
  -J $t/generated-sources/r -F $t/resources.ap_

cat > $t/test-config/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.example.hakunamatata.shoesticket
EOF
