/*
 * Runs the host's side of the HP-UX pack from the command line: it builds a ServiceRegistry that
 * holds only a system utility service and gives that registry to the JVM, file and registry
 * services. All three get setServices before any gets initialized(), and initializeRegistry comes
 * last. initializeRegistry empties the record list, so it must run before setSoftwareObject or the
 * product would be lost. The program then prints platform facts, copies the first argument into
 * the target folder, makes it executable and reports on it. Finally it records a Product built
 * from the name and dotted version, and finalizeRegistry writes every record to the registry file.
 */
import com.installshield.product.Product;
import com.installshield.product.SoftwareObjectKey;
import com.installshield.product.SoftwareVersion;
import com.installshield.wizard.platform.common.util.GenericUnixFileAttributes;
import com.installshield.wizard.platform.hpux.extras.HpuxProductInfoExtra;
import com.installshield.wizard.platform.hpux.service.file.HpuxFileServiceImpl;
import com.installshield.wizard.platform.hpux.service.jvm.HpuxJVMServiceImpl;
import com.installshield.wizard.platform.hpux.service.registry.HpuxISVPDRegistryServiceImpl;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.ServiceRegistry;
import com.installshield.wizard.service.system.PureJavaSystemUtilServiceImpl;

import java.io.File;

/**
 * Does the host's part: creates the pack's services, hands them the host's services, sets them
 * going, then installs one file and registers it as a product.
 */
public class HostExample {
    public static void main(String[] args) throws ServiceException {
        // With fewer than four arguments the process exits with status 2 before any service is
        // made.
        if (args.length < 4) {
            System.err.println("usage: HostExample <file to install> <target folder> <product name> <version, as 1.2.3>");
            System.exit(2);
        }
        ServiceRegistry services = new ServiceRegistry();
        // The only host service supplied; the file service's test shows it receives the path of a
        // running program that a copy replaces.
        services.putService("systemUtilService", new PureJavaSystemUtilServiceImpl());
        HpuxJVMServiceImpl jvm = new HpuxJVMServiceImpl();
        HpuxFileServiceImpl files = new HpuxFileServiceImpl();
        HpuxISVPDRegistryServiceImpl registry = new HpuxISVPDRegistryServiceImpl();
        jvm.setServices(services);
        files.setServices(services);
        registry.setServices(services);
        jvm.initialized();
        files.initialized();
        registry.initialized();
        registry.initializeRegistry();

        System.out.println("platform: " + jvm.getPlatformId() + ", compatibility " + jvm.getSystemCompatibility());
        // This call throws where the running system has no launcher; the example prints the
        // message and goes on instead of stopping.
        try {
            System.out.println("launcher: " + jvm.getPlatformLauncherResource());
        } catch (ServiceException e) {
            System.out.println("launcher: none (" + e.getMessage() + ")");
        }

        // The target folder plus the source's last name, e.g. /tmp/app into /opt/x gives
        // /opt/x/app.
        String installed = new File(args[1], new File(args[0]).getName()).getPath();
        // false replaces the target; the file service's test shows that true appends to it.
        files.copyFile(args[0], installed, false);
        files.setFileExecutable(installed);
        // getMode takes the permission bits out of the attributes; in octal a 644 file reads 755
        // after setFileExecutable.
        int mode = GenericUnixFileAttributes.getMode(files.getFileAttributes(installed));
        System.out.println("installed " + installed + ", mode " + Integer.toOctalString(mode)
            + ", owner " + files.getFileOwner(installed));
        for (String partition : files.getPartitionNames()) {
            System.out.println("partition " + partition + " " + files.getPartitionFormat(partition));
        }
        System.out.println("free space of /: " + files.getPartitionFreeSpace("/") + " bytes");

        // The dot is escaped because split takes a regex and a bare dot matches every character;
        // "1.2.3" gives three parts, "1" gives one and leaves the other two null.
        String[] parts = args[3].split("\\.");
        SoftwareVersion version = new SoftwareVersion(parts[0], parts.length > 1 ? parts[1] : null, parts.length > 2 ? parts[2] : null, null, args[3]);
        Product product = new Product();
        // The name doubles as the key's uid with instance 0, and registry records are found by
        // this key together with the instance.
        product.setKey(new SoftwareObjectKey(args[2], version, 0));
        product.setName(args[2]);
        product.setInstallLocation(args[1]);
        HpuxProductInfoExtra extra = new HpuxProductInfoExtra();
        // HpuxRegistryTest shows a tag from this extra is used ahead of one derived from the name.
        extra.setTag(args[2].toUpperCase());
        product.getExtendedProperties().put("HpuxProductInfo", extra);
        registry.setSoftwareObject(product);
        registry.finalizeRegistry();
        // Uses the same property as finalizeRegistry, so it names the file that was just written.
        System.out.println("registry file: " + System.getProperty("hpux.registry.file", "hpux_registry.txt in the temporary folder"));
    }
}
