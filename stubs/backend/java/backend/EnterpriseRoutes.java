package backend;

/** The backend stand-in's paths for this module (see Backend). */
class EnterpriseRoutes {
    static void register(Backend backend) {
    }
}
