#!/bin/bash
# Unpacks the AARs' classes into target/classes and packs app + AAR resources with aapt
# (Debian's aapt against Debian's framework-res.apk): writes R.java, the resource pack and
# Robolectric's test_config.properties.
set -e
cd "$(dirname "$0")"
T=target; rm -rf $T/aar-x; mkdir -p $T/aar-x $T/classes $T/generated-sources/r $T/res $T/test-classes/com/android/tools
S=(-S src/main/res); P=(com.webank.facelight com.aliyun.svideo.record com.amap.api.navi com.umeng)
for a in $T/aar/*.aar; do
  [ -e "$a" ] || continue
  n=$(basename $a .aar); d=$T/aar-x/$n; mkdir -p $d; unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/classes -x 'META-INF/*'
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then S+=(-S $d/res); P+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)); fi
done
X=$(IFS=:; echo "${P[*]}")
aapt package -f -m --auto-add-overlay ${X:+--extra-packages $X} -J $T/generated-sources/r -M src/main/AndroidManifest.xml "${S[@]}" -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -F $T/res/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.quanetra.main\n' "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/res/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
