# Run by Maven with every AAR: unpacks their classes, makes R with aapt, compiles the stand-in
# video host onto the test class path and makes its certificate.
set -e
mkdir -p target/aar target/gen
for aar; do
  dir=target/aar/$(basename "$aar")
  unzip -qo "$aar" -d "$dir"
  unzip -qo "$dir/classes.jar" -d target/classes
  [ -d "$dir/res" ] && res="$res -S $dir/res"
  packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
done
aapt p -fm --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res -J target/gen \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.apk --extra-packages "${packages#:}"
javac -nowarn -d target/classes $(find target/gen -name '*.java')
javac -d target/test-classes stubs/VideoHost.java
[ -f target/videohost.jks ] || keytool -genkeypair -keystore target/videohost.jks -storetype JKS \
  -storepass videohost -alias videohost -keyalg RSA -dname CN=apps.videohost.example
