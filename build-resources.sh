# Unpacks the Android libraries that maven-dependency-plugin copied into target/lib and target/test-lib,
# makes R for the app and every library with resources (Debian's aapt), compiles R before Kotlin,
# and writes the test config that Robolectric reads.
set -e
cd target
mkdir -p aar gen classes test-classes/com/android/tools tmp
unpack() { # library file, classes folder
  case $1 in *.jar) unzip -qo $1 -d $2; return;; esac
  d=aar/$(basename $1 .aar)
  unzip -qo $1 -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $2; done
  if [ -d $d/res ]; then
    res="$res -S $d/res"
    packages="$packages:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"
  fi
}
res= packages=
for f in lib/*; do unpack $f classes; done
for f in test-lib/*; do unpack $f test-classes; done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${packages#:} -J gen -F android-res.apk
javac -nowarn -d classes $(find gen -name R.java)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=meteor.test.and.grade.internet.connection.speed\n' \
  "$(realpath ../src/main/AndroidManifest.xml)" "$PWD/android-res.apk" > test-classes/com/android/tools/test_config.properties
