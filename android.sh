#!/usr/bin/env bash
# Run by Maven: puts the AARs' classes in target/classes, makes R (app and AAR packages) and the
# resources apk with Debian's aapt, and the certificate of the 500px.com stand-in.
set -e
cd target
mkdir -p classes r
res=() packages=()
for aar in aar/*.aar; do
  dir=${aar%.aar}
  rm -rf $dir && mkdir $dir && (cd $dir && jar xf ../../$aar)
  if [ -f $dir/classes.jar ]; then (cd classes && jar xf ../$dir/classes.jar); fi
  if [ -d $dir/res ]; then res+=(-S $dir/res); fi
  packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml))
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${packages[*]}")" -J r -F app.apk
javac -nowarn -d classes $(find r -name R.java)
[ -f site.p12 ] || keytool -genkeypair -keystore site.p12 -storepass changeit -alias site -keyalg RSA \
  -dname CN=500px.com -ext san=dns:500px.com -validity 3650
