#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks the aars that maven-dependency-plugin copied to target/aars
# (classes into target/classes, test aars' into target/test-classes), then builds every resource with
# Debian's aapt into target/resources.ap_, compiles the libraries' R classes, checks that the app's ids
# are the ones the committed R.java gives, and tells Robolectric where the resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target gen=target/aapt-r
rm -rf target/aar-res $gen
mkdir -p target/aar-res $t/classes $t/test-classes/com/android/tools $gen
res=() pkgs=()
for aar in target/aars/*/*.aar; do
  x=target/aar-res/$(basename "$aar" .aar) out=$t/classes
  [[ $aar == */test/* ]] && out=$t/test-classes
  unzip -qo "$aar" classes.jar AndroidManifest.xml R.txt 'res/*' -d $x &>/dev/null || true
  unzip -qo $x/classes.jar -d $out
  if [ -d $x/res ]; then
    # aapt1 knows neither the short <id name=".."/> form nor android:lStar (API 31).
    find $x/res -name '*.xml' -exec sed -i -e 's/<id name="\([^"]*\)"\/>/<item name="\1" type="id"\/>/g' \
      -e '/<attr name="android:lStar"\/>/d' -e 's/ android:lStar="[^"]*"//g' {} +
    res+=(-S $x/res)
  fi
  [ -s $x/R.txt ] && pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $x/AndroidManifest.xml))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $gen --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -F target/resources.ap_
app=$gen/com/ralmelor/kitchenconverter/R.java
for id in $(grep -o '[A-Za-z_0-9]*=0x[0-9a-f]*' src/main/java/com/ralmelor/kitchenconverter/R.java); do
  grep -q " $id;" $app || { echo "aapt did not give R.java's id $id" >&2; exit 1; }
done
rm $app
javac -nowarn -d $t/classes $(find $gen -name R.java)
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.ralmelor.kitchenconverter
END
