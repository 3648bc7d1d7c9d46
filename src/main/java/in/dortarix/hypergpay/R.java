package in.dortarix.hypergpay;

public final class R {
    private R() {}

    public static final class string {
        public static final int hyper_gpay_build_version = 2131820651;
        public static final int hyper_gpay_version = 2131820652;

        private string() {}
    }
}
