#!/bin/bash
# Called by Maven (generate-sources): unpacks the AARs, runs aapt (R.java + resources.ap_) for Robolectric.
set -e
cd "$(dirname "$0")"
T=$PWD/target A=$PWD/target/aar
mkdir -p $A $T/classes $T/assets $T/generated-sources/r $T/test-classes/com/android/tools
res=() pk=()
for f in $(tr ':' ' ' < $T/aars.txt); do
  d=$A/$(basename $f .aar)
  if [ ! -d $d ]; then
    unzip -qo $f -d $d; new=1
    for j in $d/classes.jar $d/libs/*.jar; do
      [ -f $j ] && unzip -qo $j -d $T/classes
    done
    if [ -d $d/res ]; then
      # aapt v1 rejects three aapt2-isms: fix them on a copy
      cp -r $d/res $d/fixed
      find $d/fixed -path '*/values*/*.xml' -exec sed -i -E 's/<id name="([^"]*)" *\/>/<item type="id" name="\1"\/>/g
        s/(<attr) format="[^"]*" (name="android:)/\1 \2/g; s/(<attr name="android:[^"]*") format="[^"]*"/\1/g' {} +
      find $d/fixed -path '*/layout*/*.xml' -exec sed -i 's|"@id/|"@+id/|g; s|"@+id/android:|"@id/android:|g' {} +
    fi
    [ -d $d/assets ] && cp -r $d/assets/. $T/assets/
  fi
  [ -d $d/fixed ] && res+=(-S $d/fixed) pk+=($(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2))
done
rm -f $T/classes/module-info.class $T/classes/META-INF/*.{SF,RSA,DSA}
[ -d src/main/assets ] && cp -r src/main/assets/. $T/assets/
# skip aapt when neither the AARs nor the app's res/manifest/assets changed
[ -z "$new" ] && [ -f $T/resources.ap_ ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml src/main/assets \
  -newer $T/resources.ap_ 2>/dev/null)" ] && exit 0
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A $T/assets -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages $(printf '%s\n' "${pk[@]}" | sort -u | paste -sd:) -F $T/resources.ap_
printf '%s\n' android_resource_apk=$T/resources.ap_ android_merged_manifest=$PWD/src/main/AndroidManifest.xml \
  android_custom_package=com.prinenex.colombo.englishcommunityhub > $T/test-classes/com/android/tools/test_config.properties
