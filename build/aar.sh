#!/usr/bin/env bash
# Build step called by pom.xml's antrun: "unpack" unzips the AARs that Maven copied; "link" puts
# their classes on the class paths, makes their res readable by aapt v1 and compiles the app's and
# the libraries' res into R classes and the resource APK that Robolectric loads.
set -euo pipefail
T=target
case "$1" in
unpack)
  rm -rf $T/aar $T/aar-test && mkdir -p $T/aar $T/aar-test
  for a in $T/aars/*.aar; do unzip -qo "$a" -d "$T/aar/$(basename "$a" .aar)"; done
  for a in $T/aars-test/*.aar; do unzip -qo "$a" -d "$T/aar-test/$(basename "$a" .aar)"; done
  ;;
link)
  mkdir -p $T/classes $T/test-classes/com/android/tools $T/ids/values $T/generated-sources/r
  for d in $T/aar/*/; do
    jar=$d/classes.jar; [ -f $d/classes-androidx.jar ] && jar=$d/classes-androidx.jar
    for j in $jar $d/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes -x 'META-INF/*'; done
  done
  for j in $T/aar-test/*/classes.jar; do unzip -qo "$j" -d $T/test-classes -x 'META-INF/*'; done
  sed -i -E -e 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|' \
    -e 's|<id name="([^"]+)"/>|<item type="id" name="\1"/>|g' \
    -e 's|<attr format="[^"]*" name="(android:[^"]+)"|<attr name="\1"|g' \
    -e 's|<attr name="(android:[^"]+)" format="[^"]*"|<attr name="\1"|g' $T/aar/*/res/values*/*.xml
  { echo '<resources>'; cat $T/aar/*/R.txt | sed -n -E 's|^int id ([A-Za-z0-9_]+) .*|<item type="id" name="\1"/>|p' | sort -u; echo '</resources>'; } > $T/ids/values/ids.xml
  res=(); pkgs=()
  for d in $T/aar/*/; do
    [ -d $d/res ] && res+=(-S $d/res)
    pkgs+=($(sed -n -E 's|.*package="([^"]+)".*|\1|p' $d/AndroidManifest.xml | head -1))
  done
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res -S $T/ids "${res[@]}" \
    -J $T/generated-sources/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $T/resources.ap_
  printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.garvator.kaixue\n' \
    "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
  ;;
esac
