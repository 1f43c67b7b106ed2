#!/bin/bash
# Run by Maven (generate-sources). Unpacks the AARs copied to target/aars/{main,test}: their
# classes.jar and libs/*.jar go into target/classes (test ones into target/test-classes). Then
# Debian's aapt (v1) compiles the app's res with the AARs' res and assets into target/resources.ap_
# and writes R.java for the app and for the libraries below to target/generated-sources/r.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
pkgs=androidx.appcompat:androidx.appcompat.resources:androidx.cardview:androidx.coordinatorlayout
pkgs+=:androidx.core:androidx.recyclerview:androidx.transition:androidx.viewpager2
pkgs+=:com.google.android.material:com.facebook.shimmer:com.makeramen.roundedimageview
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r
args=(-S src/main/res)
[ -d src/main/assets ] && args+=(-A src/main/assets)
for scope in main test; do
  out=$t/classes; [ $scope = test ] && out=$t/test-classes
  for aar in $t/aars/$scope/*.aar; do
    d=$t/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d $out
    done
    [ $scope = main ] && [ -d "$d/res" ] && args+=(-S "$d/res")
    [ $scope = main ] && [ -n "$(ls -A "$d/assets" 2>/dev/null)" ] && args+=(-A "$d/assets")
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${args[@]}" \
  --extra-packages $pkgs -J $t/generated-sources/r -F $t/resources.ap_
