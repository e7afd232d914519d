# Puts each AAR's classes on the class paths; makes R, the resource apk for Robolectric and the billing AIDL interface.
set -e
cd target; mkdir -p gen classes x; P=; S=
for a in aar/*.aar; do
  d=x/$(basename $a .aar); unzip -qo $a -d $d
  [ ! -f $d/classes.jar ] || unzip -qo $d/classes.jar -d classes
  P=$P:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)
  case $d in *androidx.core.core-1.0.0|*coordinatorlayout-1.0.0) ;; *) [ ! -d $d/res ] || S="$S -S $d/res" ;; esac
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $S -A ../src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J gen -F res.apk --extra-packages ${P#:}
echo 'parcelable android.os.Bundle;' > x/bundle.aidl
aidl -px/bundle.aidl -I../src/main/aidl -ogen ../src/main/aidl/com/android/vending/billing/IInAppBillingService.aidl
