#!/bin/sh
# Unpacks the aar libraries, puts their classes beside the app's and builds R and the resource apk with aapt.
set -e
T=target
rm -rf $T/aars $T/generated-sources/r && mkdir -p $T/aars $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
RES=""
for aar in $T/aar-files/*.aar; do
  d=$T/aars/$(basename $aar .aar)
  unzip -qo $aar -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/classes
  [ -d $d/res ] && RES="$RES -S $d/res"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ --custom-package com.eltavex.base \
  --extra-packages com.eltavex.scratch:android.support.compat:android.support.constraint:android.support.coordinatorlayout:android.support.coreui:android.support.fragment:android.support.graphics.drawable:android.support.mediacompat:android.support.v4:android.support.v7.appcompat:android.support.v7.recyclerview
cat > $T/test-classes/com/android/tools/test_config.properties <<EOC
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
EOC
