#!/bin/bash
# Runs at generate-sources: Debian's aapt makes com.cysanex.R (and com.viewpagerindicator.R) and
# the compiled resource table that Robolectric loads; the sources the app uses from the
# ViewPagerIndicator apklib are unpacked beside them, and androidx.test's monitor classes (which
# Robolectric needs, served only in an AAR) among the generated test resources.
set -e
target=$1
repo=$2
vpi=$target/apklib/viewpagerindicator
mkdir -p "$vpi" "$target/generated-sources/r" "$target/generated-sources/vpi/com/viewpagerindicator" \
	"$target/generated-test-config/com/android/tools" "$target/monitor" "$target/device/data/data/com.cysanex"
(cd "$vpi" && jar xf "$repo/com/viewpagerindicator/library/2.4.1/library-2.4.1.apklib")
cp "$vpi"/src/com/viewpagerindicator/{CirclePageIndicator,PageIndicator}.java \
	"$target/generated-sources/vpi/com/viewpagerindicator/"
aapt package -f -m --auto-add-overlay --extra-packages com.viewpagerindicator \
	-M src/main/AndroidManifest.xml -S src/main/res -S "$vpi/res" \
	-I /usr/share/android-framework-res/framework-res.apk \
	-J "$target/generated-sources/r" -F "$target/resources.ap_"
printf 'android_resource_apk=%s\nandroid_custom_package=com.cysanex\n' "$target/resources.ap_" \
	> "$target/generated-test-config/com/android/tools/test_config.properties"
(cd "$target/monitor" && jar xf "$repo/androidx/test/monitor/1.8.0/monitor-1.8.0.aar" classes.jar)
(cd "$target/generated-test-config" && jar xf "$target/monitor/classes.jar")
