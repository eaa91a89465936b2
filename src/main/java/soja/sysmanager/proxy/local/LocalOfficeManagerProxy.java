/*
 * Guards an OfficeManager for one Authorization and records administrative changes. Creating,
 * deleting and re-parenting an office require advanced SYSTEM_RIGHTS plus
 * AuthCheck.checkOfficeSetting. Once the delegate has finished, these three write a SPECIAL work
 * record under the bound system and user. Assigning and revoking a system skip the rights test,
 * but they reject a user whose office has a level above 1 and does not contain the target.
 * Single-office lookups return a LocalOfficeProxy sharing the authorization, while list methods
 * return the delegate's lists unwrapped.
 */
package soja.sysmanager.proxy.local;

import java.util.List;

import soja.base.Permission;
import soja.base.UnauthorizedException;
import soja.sysmanager.Authorization;
import soja.sysmanager.Office;
import soja.sysmanager.OfficeAlreadyExistsException;
import soja.sysmanager.OfficeManager;
import soja.sysmanager.OfficeNotFoundException;
import soja.sysmanager.User;
import soja.sysmanager.WorkRecordFlag;
import soja.sysmanager.WorkRecordManager;
import soja.sysmanager.util.AuthCheck;

public class LocalOfficeManagerProxy implements OfficeManager {

    private OfficeManager officeManager;
    private Authorization authorization;
    /**
     * Receives the audit entries for create, delete and re-parent; other calls never write to it.
     */
    private WorkRecordManager workRecordManager;

    public LocalOfficeManagerProxy(OfficeManager officeManager, Authorization authorization,
            WorkRecordManager workRecordManager) {
        this.officeManager = officeManager;
        this.authorization = authorization;
        this.workRecordManager = workRecordManager;
    }

    public Office createOffice(String officeId, String officeCode, String officeName)
            throws OfficeAlreadyExistsException, OfficeNotFoundException, UnauthorizedException {
        AuthCheck.checkNotNull(authorization);
        if (!authorization.getUser().getPermission().hasAdvanced(Permission.SYSTEM_RIGHTS)) {
            throw new UnauthorizedException();
        }
        // The office stored under officeId is fetched through this proxy's own getOffice, so it
        // arrives wrapped. An OfficeNotFoundException from that lookup ends the call before
        // anything is created.
        Office parentOffice = getOffice(officeId);
        AuthCheck.checkOfficeSetting(authorization, parentOffice);
        Office office = officeManager.createOffice(officeId, officeCode, officeName);
        // Logged only after creation returns, so a failed create leaves no record.
        workRecordManager.createWorkRecord(authorization.getSystemInfo(), authorization.getUser(),
                WorkRecordFlag.SPECIAL, "系统管理", "新增单位 " + officeCode + "/" + officeName);
        return office;
    }

    public Office getOffice(User user) throws OfficeNotFoundException, UnauthorizedException {
        Office office = officeManager.getOffice(user);
        return new LocalOfficeProxy(office, authorization);
    }

    public Office getOffice(String officeID) throws OfficeNotFoundException, UnauthorizedException {
        Office office = officeManager.getOffice(officeID);
        return new LocalOfficeProxy(office, authorization);
    }

    public Office getOfficeByCode(String officeCode) throws OfficeNotFoundException, UnauthorizedException {
        Office office = officeManager.getOfficeByCode(officeCode);
        return new LocalOfficeProxy(office, authorization);
    }

    public void deleteOffice(Office office) throws UnauthorizedException {
        AuthCheck.checkNotNull(authorization);
        if (!authorization.getUser().getPermission().hasAdvanced(Permission.SYSTEM_RIGHTS)) {
            throw new UnauthorizedException();
        }
        AuthCheck.checkOfficeSetting(authorization, office);
        officeManager.deleteOffice(office);
        // The code and name in the record are read from the office object after the delegate's
        // delete call.
        workRecordManager.createWorkRecord(authorization.getSystemInfo(), authorization.getUser(),
                WorkRecordFlag.SPECIAL, "系统管理", "删除单位 " + office.getOfficeCode() + "/" + office.getOfficeName());
    }

    public boolean setOfficeParent(Office office, Office parentOffice, int orderId) throws UnauthorizedException {
        AuthCheck.checkNotNull(authorization);
        if (!authorization.getUser().getPermission().hasAdvanced(Permission.SYSTEM_RIGHTS)) {
            throw new UnauthorizedException();
        }
        AuthCheck.checkOfficeSetting(authorization, office);
        // Checked in order: setting rights, no sub-offices, not its own parent. Any failure throws
        // before the delegate runs.
        if (!office.getSubOffices().isEmpty()) {
            throw new UnauthorizedException("存在子单位的单位不能修改父单位");
        }
        if (office.equals(parentOffice)) {
            throw new UnauthorizedException("自身单位不能设置为父单位");
        }
        boolean lb_Result = officeManager.setOfficeParent(office, parentOffice, orderId);
        // The record is written only when the delegate reports success; a false result passes back
        // with nothing logged.
        if (lb_Result) {
            workRecordManager.createWorkRecord(authorization.getSystemInfo(), authorization.getUser(),
                    WorkRecordFlag.SPECIAL, "系统管理", "修改单位 " + office.getOfficeCode() + "/" + office.getOfficeName()
                            + " 的父单位为 " + parentOffice.getOfficeCode() + "/" + parentOffice.getOfficeName());
        }
        return lb_Result;
    }

    public boolean assignSystem(Office office, String systemId) throws UnauthorizedException {
        AuthCheck.checkNotNull(authorization);
        AuthCheck.checkOfficeSetting(authorization, office);
        // The office test uses the passport's user; a user with no office, or one at level 1,
        // passes. Example: a level-2 user assigning a system to an office their own office does
        // not contain is refused.
        if (authorization.getPassport().getUser().getOffice() != null && authorization.getPassport().getUser().getOffice().getOfficeLevel() > 1 &&
                !authorization.getPassport().getUser().getOffice().contains(office)) {
            throw new UnauthorizedException("非顶级单位管理员只能管理下属单位的系统数据");
        }
        return officeManager.assignSystem(office, systemId);
    }

    /**
     * Mirrors the checks of assignSystem, including the office-level rule.
     */
    public boolean revokeSystem(Office office, String systemId) throws UnauthorizedException {
        AuthCheck.checkNotNull(authorization);
        AuthCheck.checkOfficeSetting(authorization, office);
        if (authorization.getPassport().getUser().getOffice() != null && authorization.getPassport().getUser().getOffice().getOfficeLevel() > 1 &&
                !authorization.getPassport().getUser().getOffice().contains(office)) {
            throw new UnauthorizedException("非顶级单位管理员只能管理下属单位的系统数据");
        }
        return officeManager.revokeSystem(office, systemId);
    }

    /**
     * Unlike getOffice, the listed offices are not wrapped in LocalOfficeProxy and no
     * authorization check applies.
     */
    public List getOffices() throws UnauthorizedException {
        List vOffice = officeManager.getOffices();
        return vOffice;
    }

    public List getSubOffices(Office office) throws UnauthorizedException {
        return officeManager.getSubOffices(office);
    }

    public List getDirectSubOffices(Office office) throws UnauthorizedException {
        return officeManager.getDirectSubOffices(office);
    }

    public Office getOfficeOutside(String officeID) throws OfficeNotFoundException, UnauthorizedException {
        Office office = officeManager.getOfficeOutside(officeID);
        return new LocalOfficeProxy(office, authorization);
    }

    public List getOfficesOutside() throws UnauthorizedException {
        List vOffice = officeManager.getOfficesOutside();
        return vOffice;
    }
}
