/* Stand-in for the MSA OAID SDK's native library libnllvm1632808251147706677.so, which
 * OAIDSDKHelper.preLoad loads. The stand-in SDK is plain Java, so the library holds nothing. */
int nllvm_stand_in;
